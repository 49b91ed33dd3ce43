package com.daldania.xunle.util.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * 图片适宜矩形
 */
public class RectFitter {
	/**
	 * Gets the Rect of the actual bitmap within the view.
	 * 
	 * @param bitmap
	 *            the displayed bitmap
	 * @param gImageView
	 *            the view containing the bitmap
	 * @return the bitmap's Rect within its container view.
	 */
	public static Rect getFittedRectForView(Bitmap bitmap, View gImageView) {
		final int bitmapWidth = bitmap.getWidth();
		final int bitmapHeight = bitmap.getHeight();

		final int imageViewWidth = gImageView.getWidth();
		final int imageViewHeight = gImageView.getHeight();

		return getFittedRect(bitmapWidth, bitmapHeight, imageViewWidth,
				imageViewHeight);
	}

	public static Rect getFittedRect(int originalW, int originalH, int frameW,
			int frameH) {
		return computeFittedRect(originalW, originalH, frameW, frameH);
	}

	/**
	 * Only scales down, never up, keeping the aspect ratio and centering the result in the frame.
	 */
	private static Rect computeFittedRect(int originalW, int originalH,
			int frameW, int frameH) {
		final Rect rect;
		double fittedW, fittedH, wRatio = Double.POSITIVE_INFINITY, hRatio = Double.POSITIVE_INFINITY;

		// A ratio stays infinite on any axis where the image already fits, so the smaller ratio
		// picks the constraining axis.
		if (frameW < originalW)
			wRatio = frameW / (double) originalW;
		if (frameH < originalH)
			hRatio = frameH / (double) originalH;

		// Image fits inside the frame, keep its original size.
		if (wRatio == Double.POSITIVE_INFINITY
				&& hRatio == Double.POSITIVE_INFINITY) {
			fittedW = originalW;
			fittedH = originalH;
		} else if (wRatio <= hRatio) { // width ratio is smaller
			// For example, 400x200 into a 200x200 frame gives wRatio 0.5 and infinite hRatio, so
			// the size is 200x100 with top 50, giving Rect(0,50,200,150).
			fittedH = (double) frameW * originalH / originalW;
			fittedW = frameW;
		} else {
			fittedW = (double) frameH * originalW / originalH;
			fittedH = frameH;
		}
		
		// Calculate the left and top
		int fittedLeft;
		int fittedTop;
		if (fittedW == frameW) {// Fit fames' width
			fittedLeft = 0;
			fittedTop = (int) Math.round((frameH - fittedH) / 2.0);
		} else if (fittedH == frameH) { // Fit fames' height
			fittedLeft = (int) Math.round((frameW - fittedW) / 2.0);
			fittedTop = 0;
		} else {// fitted x-y mini than frames
			fittedLeft = (int) Math.round((frameW - fittedW) / 2.0);
			fittedTop = (int) Math.round((frameH - fittedH) / 2.0);
		}

		// Construct the fitted rect
		rect = new Rect(fittedLeft, fittedTop,
				(int) Math.ceil(fittedW) + fittedLeft, (int) Math.ceil(fittedH)
						+ fittedTop);

		return rect;
	}
}
