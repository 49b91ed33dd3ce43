// Stand-in for the Easemob IM SDK (com.easemob.chat): the SDK entry. Incoming messages are
// delivered only after setAppInited(), as the app expects.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();
	private Context appContext;
	private boolean debugMode;
	private volatile boolean appInited;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	Context getAppContext() {
		return appContext;
	}

	public void setDebugMode(boolean debugMode) {
		// Only stored; unlike the real SDK, no logging is turned on.
		this.debugMode = debugMode;
	}

	public void setAppInited() {
		appInited = true;
		EMChatManager.getInstance().startPolling();
	}

	boolean isAppInited() {
		return appInited;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
