package com.daldania.xunle.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: off the main thread they are posted to the main looper.
 */
public final class ToastUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ToastUtils() {
	}

	private static void show(final Context ctx, final CharSequence text, final int duration) {
		if (ctx == null || text == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, text, duration).show();
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, text, duration).show();
				}
			});
		}
	}

	public static void showToast(String text, Context ctx) {
		show(ctx, text, Toast.LENGTH_SHORT);
	}

	public static void showToastRes(int stringResId, Context ctx) {
		if (ctx != null) {
			show(ctx, ctx.getString(stringResId), Toast.LENGTH_SHORT);
		}
	}

	public static void showLongToast(String text, Context ctx) {
		show(ctx, text, Toast.LENGTH_LONG);
	}

	public static void showErrorToast(int errorCode, Context ctx) {
		show(ctx, ErrorMessages.getErrorMessage(errorCode), Toast.LENGTH_SHORT);
	}
}
