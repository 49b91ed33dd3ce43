/*
 * Calls View.postOnAnimation, an API 16 method, to run a task on the next animation frame.
 */
package com.daldania.xunle.view.viewimage;

import android.annotation.TargetApi;
import android.view.View;

/**
 * SDK 16 代码.
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
