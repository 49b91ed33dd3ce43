// Stand-in for Umeng push (com.umeng.message.h, the push agent): a() enables push; nothing is received.
package com.umeng.message;

import android.content.Context;

public class h {
	private static h instance;
	private boolean enabled;

	public static synchronized h a(Context context) {
		if (instance == null) {
			instance = new h();
		}
		return instance;
	}

	public void a() {
		enabled = true;
	}
}
