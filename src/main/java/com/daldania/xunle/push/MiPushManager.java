/*
 * Wraps the MiPush SDK behind the Notifier lifecycle, with every call made through the application
 * Context given at construction. start registers for push in the main process and sends SDK log
 * output to Logcat. startNamed and stopNamed bind or release one alias, and stop releases all
 * aliases the SDK reports.
 */
package com.daldania.xunle.push;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.daldania.xunle.model.lifecycle.Notifier;

import java.util.List;

public class MiPushManager implements Notifier{
	
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	
	public static final String LOG_TAG = "com.daldania.xunle";
	
	private Context appContext;
	
	public MiPushManager(Context appContext) {
		this.appContext = appContext;
	}
	
	/**
	 * The current pid must appear in the running-process list with a process name equal to the
	 * package name, so another process of this app that runs under a different process name gets
	 * false.
	 */
	private boolean isMainProcess() {
        String processName;
        int myProcessId;
        ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lAppProcesses = am.getRunningAppProcesses();
        processName = appContext.getPackageName();
        myProcessId = android.os.Process.myPid();
        boolean isMainProcess = false;
        for(ActivityManager.RunningAppProcessInfo appProcess : lAppProcesses){
            if (appProcess.pid == myProcessId && processName.equals(appProcess.processName)) {
                isMainProcess = true;
                break;
            }
        }
        return isMainProcess;
    }

	@Override
	public void start() {
		// 只在主进程中注册推送
        if (isMainProcess()) {
        	MiPushClient.registerPush(appContext, APP_ID, APP_KEY);
        }
        // The logger is installed in every process, including processes where registration was
        // skipped.
        LoggerInterface tmpLogger = new LoggerInterface() {

        	 @Override
             public void setTag(String tag) {

             }

             @Override
             public void log(String content, Throwable t) {
                 Log.d(LOG_TAG, content, t);
             }

             @Override
             public void log(String content) {
                 Log.d(LOG_TAG, content);
             }
		};
		Logger.setLogger(appContext, tmpLogger);
	}

	@Override
	public void startNamed(String second) {
		MiPushClient.setAlias(appContext, second, null);
	}

	@Override
	public void stopNamed(String second) {
		MiPushClient.unsetAlias(appContext, second, null);
	}

	@Override
	public void stop() {
		// Aliases are read back from the SDK rather than tracked here; a null or empty list leaves
		// nothing to release.
		List<String> lAlias = MiPushClient.getAllAlias(appContext);
		if (lAlias != null && lAlias.size() > 0) {
			for (String alias : lAlias) {
				MiPushClient.unsetAlias(appContext, alias, null);
			}
		}
	}
}
