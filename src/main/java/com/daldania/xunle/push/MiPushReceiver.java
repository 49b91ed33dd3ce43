/*
 * Receives MiPush callbacks. One override reads the result of an SDK command; after a successful
 * registration it saves the registration id and may upload device info. The other override wraps
 * an incoming message's content in a Bundle under the key "message" and passes it to a
 * PushNotificationHandler. The message's pass-through value decides whether the handler's onSave
 * or onCreate runs. Other command results only produce verbose log lines.
 */
package com.daldania.xunle.push;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.lifecycle.LifecycleListener;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

	private String logTag="MiPushReceiver";
	/**
	 * PushNotificationHandler has no instance fields, so giving each receiver instance its own
	 * handler carries no shared state.
	 */
	private LifecycleListener pushHandler=new PushNotificationHandler();

    /**
     * Takes the first two command arguments when present and null otherwise, then picks a log text
     * from the command name and the result code, where 0 means success; an unrecognised command
     * logs the SDK's reason instead.
     */
    @Override
    public void b(Context context, MiPushCommandMessage message) {
        DebugLog.logVerbose(logTag, "onCommandResult is called. " +
                message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log="";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
            	// On a successful register, the first command argument is taken as the
            	// registration id; it is saved before handleRegId runs.
            	String regId=arguments.get(0);
            	DebugLog.logDebug(logTag, "MESSAGE_PUSH_REGID : "+regId);
            	PreferenceHelper.saveString("jpushRegId", regId);
            	handleRegId(regId);
                log="注册成功";
            } else {
                log="注册失败";
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                log="设置别名成功";
            } else {
                log="设置别名失败";
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                log="注销别名成功";
            } else {
                log="注销别名失败";
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                log="Subscribe topic 成功";
            } else {
                log="Subscribe topic 失败";
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                log="unSubscribe topic 成功";
            } else {
                log="unSubscribe topic 失败";
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                log="Set accept time success";
            } else {
                log="Set accept time failed";
            }
        } else {
            log=message.getReason();
        }
        DebugLog.logVerbose(logTag, "onCommandResult is called. log--->" +log);
    }
    
	/**
	 * Uploads device info only while the boolean preference "active" is false, which is also the
	 * default when it is absent; an MCException from the upload is printed and swallowed, so the
	 * command callback still finishes.
	 */
	private void handleRegId(String regId) {
		UserMediator userMediator=(UserMediator)MediatorManager.getInstance().getMediator("UserMediator");
		try {
			if (!PreferenceHelper.getBoolean2("active", false)) {
				userMediator.uploadDeviceInfo();
			}
		} catch (MCException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void d(Context context, MiPushMessage message) {
		DebugLog.logDebug(logTag, "onReceiveMessage : "+message.toString());
		DebugLog.logDebug(logTag, "thread : "+Thread.currentThread());
		// A pass-through value of 0 sends the content to onSave, which parses and routes it; any
		// other value calls showNotification with the title and description, then onCreate. For
		// example, passThrough 1 takes the second branch.
		boolean silent = message.getPassThrough() == 0;
		DebugLog.logDebug(logTag, "message : content:"+message.getContent());
		Bundle bundle=new Bundle();
		bundle.putString("message", message.getContent());
		if (silent) {
			pushHandler.onSave(context, bundle);
		} else {
			showNotification(context, message.getTitle(), message.getDescription());
			pushHandler.onCreate(context, bundle);
		}
	}
	
	private void showNotification(Context context,String title,String text) {
	}

}
