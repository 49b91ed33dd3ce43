// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): the app's receiver base class,
// under the obfuscated callback names the app overrides: b() hears a command result, d() a
// message. MiPushClient sends them as broadcasts (action com.xiaomi.mipush.RECEIVE_MESSAGE, the
// app's package) that onReceive turns back into objects.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

	/**
	 * The callbacks run inside onReceive on the main thread, whereas MiPush runs them off the UI
	 * thread.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("command")) {
			b(context, new MiPushCommandMessage(intent.getStringExtra("command"),
					intent.getStringArrayListExtra("arguments"), intent.getLongExtra("resultCode", -1L),
					intent.getStringExtra("reason")));
		} else if (intent.hasExtra("content")) {
			d(context, new MiPushMessage(intent.getStringExtra("messageId"), intent.getStringExtra("content"),
					intent.getIntExtra("passThrough", 0), intent.getStringExtra("title"),
					intent.getStringExtra("description")));
		}
	}

	public void b(Context context, MiPushCommandMessage message) {
	}

	public void d(Context context, MiPushMessage message) {
	}
}
