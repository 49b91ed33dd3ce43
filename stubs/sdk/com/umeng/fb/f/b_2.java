// Stand-in for Umeng feedback push under its obfuscated name (com.umeng.fb.f.b_2): a(Class, boolean)
// registers the screen that shows the conversation.
package com.umeng.fb.f;

import android.content.Context;

public class b_2 {
	private static final b_2 INSTANCE = new b_2();
	private Class<?> screen;
	private boolean enabled;

	public static b_2 a(Context context) {
		return INSTANCE;
	}

	public void a(Class<?> screen, boolean enabled) {
		this.screen = screen;
		this.enabled = enabled;
	}

	public Class<?> screen() {
		return screen;
	}
}
