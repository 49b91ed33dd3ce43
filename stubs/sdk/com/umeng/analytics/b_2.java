// Stand-in for Umeng analytics under its obfuscated name (com.umeng.analytics.b_2): b() is onEvent.
package com.umeng.analytics;

import android.content.Context;

public class b_2 {
	public static void b(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}
}
