/*
 * Layers a crop overlay over an ImageView that centers the bitmap without enlarging it. Whenever
 * the bitmap or the view's size changes, the overlay is told where the bitmap sits on screen. The
 * aspect settings are passed along whenever either of them changes. Cropping maps the overlay's
 * window from view pixels back to bitmap pixels.
 */
package com.daldania.xunle.view.setting.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldania.xunle.util.crop.RectFitter;

/**
 * An image with a crop window over it; getCroppedImage cuts the window's part of the bitmap.
 */
public class CropImageView extends FrameLayout {
	private final ImageView imageView;
	private final CropOverlayView overlay;
	private Bitmap bitmap;
	private boolean fixedRatio;
	private int ratioX = 1;
	private int ratioY = 1;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		overlay = new CropOverlayView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		imageView.setImageBitmap(bm);
		fitOverlay();
	}

	public void setAspectRatio(int x, int y) {
		ratioX = x;
		ratioY = y;
		overlay.setAspect(fixedRatio, ratioX, ratioY);
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedRatio = fixed;
		overlay.setAspect(fixedRatio, ratioX, ratioY);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitOverlay();
		}
	}

	private void fitOverlay() {
		// Before the first layout the width is 0 and the fitted rectangle would mean nothing, so
		// onLayout repeats this once the sizes are known.
		if (bitmap != null && imageView.getWidth() > 0) {
			overlay.setBitmapRect(RectFitter.getFittedRectForView(bitmap, imageView));
		}
	}

	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		Rect fitted = RectFitter.getFittedRectForView(bitmap, imageView);
		RectF window = overlay.getCropWindow();
		if (fitted.width() <= 0 || window.width() <= 0) {
			// With an empty fitted rectangle or crop window, there is no region to map, so the
			// whole bitmap comes back uncut.
			return bitmap;
		}
		// One factor serves both axes. For example, take a 1000 px wide bitmap drawn 500 px wide
		// at left 20, with the window at left 120 and 200 px wide: the scale is 2, x is 200 and w
		// is 400.
		float scale = bitmap.getWidth() / (float) fitted.width();
		int x = Math.max(0, (int) ((window.left - fitted.left) * scale));
		int y = Math.max(0, (int) ((window.top - fitted.top) * scale));
		int w = Math.min(bitmap.getWidth() - x, (int) (window.width() * scale));
		int h = Math.min(bitmap.getHeight() - y, (int) (window.height() * scale));
		// The clamps keep the region inside the bitmap and at least 1 by 1 px, because
		// createBitmap rejects empty or out-of-range regions.
		return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
	}
}
