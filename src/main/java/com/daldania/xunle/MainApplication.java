/*
 * Android Application subclass that, on creation, stores a static instance and context and runs
 * the app initializer unless the build counts as debuggable. It then sets up middleware, API
 * hosts, debug logging and the channel name from manifest meta-data. Only in the process named
 * "com.daldania.xunle" does it start the chat SDK, with notifications, sound, vibration and
 * speaker turned off. It also tracks registered activities so they can all be finished together,
 * and shares one cached thread pool. getInstance and configureLogging both return the instance set
 * in onCreate, so they give null before onCreate runs.
 */
package com.daldania.xunle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.ClipboardManager;
import android.util.Log;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.daldania.xunle.core.AppInitializer;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.umeng.ConversationActivity;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainApplication extends XunleApplication {

	public static Context appContext;
	private static final String logTag = "MainApplication";

	/**
	 * 线程池
	 */
	private static ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Makes isMmChannel return true whatever the channel is.
	 */
	private static boolean mmOverride = false;

	public static boolean debugTraceEnabled = false;

	public static boolean debuggableChecked = false;

	public static boolean eventsEnabled = false;

	public static boolean moduleReady = false;
	
	/**
	 * 是否是MM渠道
	 */
	public static boolean isMmChannel() {
		// The match ignores case, so "mm" also counts; a null channel, as when the meta-data key
		// is absent, gives false unless the override is set.
		return mmOverride || ((getChannel() != null) && getChannel().equalsIgnoreCase("MM"));
	}
	
	/** 渠道名称 */
	private static String channelName = "xunle";

	/**
	 * 得到渠道名称
	 * 
	 * @return 渠道名称
	 */
	public static String getChannel() {
		return channelName;
	}
	
	private static MainApplication instance;

	public static MainApplication getInstance() {
		return instance;
	}

	/** 应用上下文(静态获取) */
	public static MainApplication configureLogging() {
		return instance;
	}
	
	public MainActivity mainActivity;
	/**
	 * Holds activities in registration order; add does no duplicate check, so one activity can
	 * appear more than once.
	 */
	private List<Activity> activityStack = new LinkedList<Activity>();
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must be set first, because initThirdParty and isDebuggable reach the app through
		// getInstance().
		instance = this;
		appContext = MainApplication.this;

		// The process name decides below whether the chat SDK is initialized, so other processes
		// of the app skip it.
		String processName = getProcessName(android.os.Process.myPid());

		// Runs only when debuggableChecked is false and the FLAG_DEBUGGABLE bit is clear.
		if (!MainApplication.debuggableChecked && !isDebuggable())
			AppInitializer.getInstance().init(this.getApplicationContext());

		// 初始化第三方库(渠道和Log的配置)
		initThirdParty();
		
		// Null means no running process matched this pid.
		if (processName != null
				&& processName.equalsIgnoreCase("com.daldania.xunle")) {
			// 初始化EMChat SDK,if running service process , no init!!
			Log.d(logTag, "Initialize EMChat SDK");
			// 初始化
			EMChat.getInstance().init(appContext);
			EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
			
			// 不自动同意加好友
			chatOptions.setAcceptInvitationAlways(false);
			
			chatOptions.setNotificationEnable(false);
			chatOptions.setNoticeBySound(false);
			chatOptions.setNoticedByVibrate(false);
			chatOptions.setUseSpeaker(false);
			
			EMChat.getInstance().setDebugMode(false);
			chatOptions.setShowNotificationInBackgroud(false);
		} else {
			Log.e(logTag, "enter the service process!");
		}
	}
	

	private String getProcessName(int pid) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();

		// The label lookup's result is discarded; it serves only as a check, since a name that is
		// not an installed package throws and is swallowed, so such a process yields null.
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();

			try {
				if (info.pid == pid) {
					pm.getApplicationLabel(pm.getApplicationInfo(
							info.processName, PackageManager.GET_META_DATA));
					return info.processName;
				}
			} catch (Exception e) {
			}
		}

		return null;
	}
	
	@Override
	public void onTerminate() {
		Log.i(logTag, "onTerminate");
		super.onTerminate();
		releaseServices();
	}

	public void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}

	public void initThirdParty() {
		// Initialize midddleware
		MediatorManager.getInstance().attachContext(this);
		ApiEndpoints.resetHosts();

		// With debuggableChecked true, isDebuggable returns false, so the first operand is what
		// enables logging in that case.
		DebugLog.enabled = MainApplication.debuggableChecked
				|| isDebuggable();

		ApplicationInfo info = null;
		try {
			info = MainApplication.getInstance().getPackageManager()
					.getApplicationInfo(MainApplication.getInstance().getPackageName(),
							android.content.pm.PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		if (null != info) {
			// If the key is missing, channelName becomes null, and isMmChannel then returns false.
			channelName = info.metaData.getString("UMENG_CHANNEL");
		}

		com.umeng.fb.f.b_2.a(this).a(ConversationActivity.class, true);
		
	}

	/**
	 * Check if the Application is running in debug mode.
	 */
	public static boolean isDebuggable() {
		// When debuggableChecked is true, this always returns false; otherwise it tests the
		// debuggable bit in the app's flags.
		return debuggableChecked ? false
				: (0 != (MainApplication.getInstance()
						.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
	}

	private void releaseServices() {
		MediatorManager.getInstance().releaseDaos();
	}

	/**
	 * 注册Activity 该方法用于安全退出
	 * 
	 * @param activity
	 */
	public void registerActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 注销Activity，在其销毁时调用
	 * 
	 * @param activity
	 */
	public void unregisterActivity(Activity activity) {
		// Removing a singleton removes every occurrence, so duplicate registrations are cleared in
		// one call.
		activityStack.removeAll(Collections.singleton(activity));
	}

	/**
	 * 安全退出
	 */
	public void finishAllActivities() {
		try {
			// Activities are finished in registration order; if any finish throws, the catch skips
			// clear() and the list keeps its entries.
			for (Activity activity : activityStack) {
				if (activity != null) {
					activity.finish();
				}
			}
			activityStack.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 干掉Mainactivity
	 */
	public void finishMainActivity(){
		// Does nothing when mainActivity is null; the reference is kept after finish.
		if (mainActivity != null) {
			mainActivity.finish();
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	/**
	 * 获取线程池
	 * 
	 * @return 线程池
	 */
	public static ExecutorService getThreadPool() {
		// One pool is shared by all callers for the life of the process; it creates threads on
		// demand and reuses idle ones.
		return threadPool;
	}
}
