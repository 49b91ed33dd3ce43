// Stand-in for Umeng analytics (com.umeng.analytics): records page resumes/pauses and events in
// memory (nothing is sent anywhere); getEvents() shows what was recorded.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> EVENTS = new ArrayList<String>();

	public static void onResume(Context context) {
		record("resume:" + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("pause:" + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		record(eventId);
	}

	/** The events recorded so far, oldest first (page resumes/pauses as "resume:"/"pause:" + class name). */
	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(EVENTS);
	}

	private static synchronized void record(String event) {
		EVENTS.add(event);
	}
}
