/*
 * Both methods read the context's current display metrics.
 */
package com.daldania.xunle.util;

import android.content.Context;

/**
 * dp/px conversion and screen size.
 */
public class DensityUtil {

	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds half up: 3 dp at density 1.5 is 4.5 + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
