/*
 * Draws a movable crop rectangle over an image area and lets touches reshape it. setBitmapRect and
 * setAspect both rebuild the window through initWindow, so calling either discards any dragging
 * the user has done. A touch down picks a Handle through CropGeometry and records an offset. Each
 * move passes the offset-adjusted point to moveHandle, which clamps the window to bitmapRect and
 * minSize and, with a fixed ratio, corrects the other side. onDraw then repaints the dimmed
 * surround, the guidelines and the border. getCropWindow hands out the live RectF, so callers see
 * later drags.
 */
package com.daldania.xunle.view.setting.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.daldania.xunle.util.crop.CropGeometry;
import com.daldania.xunle.view.setting.crop.handler.Handle;

/**
 * The crop window drawn over the image: dimmed outside, with guidelines inside; dragged by its
 * corners, edges or middle, and kept inside the image (and at its ratio when fixed).
 */
public class CropOverlayView extends View {
	/**
	 * Private, static and never assigned in this class, so showGuidelines and onDraw always see
	 * true.
	 */
	private static boolean guidelines = true;

	private final Paint borderPaint = new Paint();
	private final Paint dimPaint = new Paint();
	private final RectF window = new RectF();
	private Rect bitmapRect = new Rect();
	/**
	 * Set once from CropGeometry.dpToPixels. It is the grab distance passed to getHandleAt and,
	 * doubled, the smallest width or height a drag may leave.
	 */
	private final float touchRadius;
	private final float minSize;
	private Handle pressed;
	/**
	 * Set at ACTION_DOWN and added to every move point; it is read only while pressed is non-null.
	 */
	private Pair<Float, Float> offset;
	private boolean fixedRatio;
	private int ratioX = 1;
	private int ratioY = 1;

	public CropOverlayView(Context context) {
		super(context);
		touchRadius = CropGeometry.dpToPixels(context);
		minSize = touchRadius * 2;
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		dimPaint.setColor(0x88000000);
	}

	public static boolean showGuidelines() {
		return guidelines;
	}

	void setBitmapRect(Rect rect) {
		bitmapRect = rect;
		initWindow();
	}

	void setAspect(boolean fixed, int x, int y) {
		fixedRatio = fixed;
		ratioX = x;
		ratioY = y;
		initWindow();
	}

	RectF getCropWindow() {
		return window;
	}

	/** The largest window (of the ratio, when fixed) centred in the image, inset by a tenth. */
	private void initWindow() {
		float w = bitmapRect.width() * 0.9f, h = bitmapRect.height() * 0.9f;
		if (fixedRatio) {
			// Example: a 1000x500 image gives 900x450. With ratio 1:1, 900/450 = 2 is wider than
			// 1, so w becomes 450 and the window is 450x450, centred.
			if (w / h > (float) ratioX / ratioY) {
				w = h * ratioX / ratioY;
			} else {
				h = w * ratioY / ratioX;
			}
		}
		window.set(bitmapRect.centerX() - w / 2, bitmapRect.centerY() - h / 2, bitmapRect.centerX() + w / 2,
				bitmapRect.centerY() + h / 2);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Four strips cover the image outside the window: full width above and below it, then left
		// and right only between its top and bottom, so no area is dimmed twice.
		canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, window.top, dimPaint);
		canvas.drawRect(bitmapRect.left, window.bottom, bitmapRect.right, bitmapRect.bottom, dimPaint);
		canvas.drawRect(bitmapRect.left, window.top, window.left, window.bottom, dimPaint);
		canvas.drawRect(window.right, window.top, bitmapRect.right, window.bottom, dimPaint);
		if (guidelines) {
			// i = 1 and 2 give lines at one third and two thirds of the window's width and height.
			for (int i = 1; i < 3; i++) {
				float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
				canvas.drawLine(x, window.top, x, window.bottom, borderPaint);
				canvas.drawLine(window.left, y, window.right, y, borderPaint);
			}
		}
		canvas.drawRect(window, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = CropGeometry.getHandleAt(event.getX(), event.getY(), window.left, window.top, window.right,
					window.bottom, touchRadius);
			offset = CropGeometry.getHandleOffset(pressed, event.getX(), event.getY(), window.left, window.top,
					window.right, window.bottom);
			// Returning false when no handle is near lets the touch go elsewhere, and the view
			// then gets no further events for this gesture.
			return pressed != null;
		case MotionEvent.ACTION_MOVE:
			if (pressed != null) {
				moveHandle(event.getX() + offset.first, event.getY() + offset.second);
				invalidate();
			}
			return true;
		// Up, cancel and any other action end the drag.
		default:
			pressed = null;
			return true;
		}
	}

	private void moveHandle(float x, float y) {
		if (pressed == Handle.CENTER) {
			// The shift is clamped so the whole window stays inside bitmapRect: with window.left
			// 10 and bitmapRect.left 0, a requested dx of -30 becomes -10.
			float dx = Math.max(bitmapRect.left - window.left, Math.min(bitmapRect.right - window.right, x - window.centerX()));
			float dy = Math.max(bitmapRect.top - window.top, Math.min(bitmapRect.bottom - window.bottom, y - window.centerY()));
			window.offset(dx, dy);
			return;
		}
		// Edges are changed on a copy, so a ratio correction that doesn't fit can return before
		// window is touched.
		RectF r = new RectF(window);
		if (pressed == Handle.LEFT || pressed == Handle.TOP_LEFT || pressed == Handle.BOTTOM_LEFT) {
			// Each dragged edge stays inside bitmapRect and at least minSize from the opposite
			// edge.
			r.left = Math.max(bitmapRect.left, Math.min(x, r.right - minSize));
		}
		if (pressed == Handle.RIGHT || pressed == Handle.TOP_RIGHT || pressed == Handle.BOTTOM_RIGHT) {
			r.right = Math.min(bitmapRect.right, Math.max(x, r.left + minSize));
		}
		if (pressed == Handle.TOP || pressed == Handle.TOP_LEFT || pressed == Handle.TOP_RIGHT) {
			r.top = Math.max(bitmapRect.top, Math.min(y, r.bottom - minSize));
		}
		if (pressed == Handle.BOTTOM || pressed == Handle.BOTTOM_LEFT || pressed == Handle.BOTTOM_RIGHT) {
			r.bottom = Math.min(bitmapRect.bottom, Math.max(y, r.top + minSize));
		}
		if (fixedRatio) {
			// Top and bottom handles derive the width from the new height; all other handles keep
			// the new width and derive the height from it.
			boolean byHeight = pressed == Handle.TOP || pressed == Handle.BOTTOM;
			float w = byHeight ? r.height() * ratioX / ratioY : r.width();
			float h = w * ratioY / ratioX;
			// When the corrected size overruns the image, this move is dropped and the window
			// keeps its last shape.
			if (r.left + w > bitmapRect.right || r.top + h > bitmapRect.bottom) {
				return;
			}
			// The ratio size is applied from the fixed side: top handles move the top and the
			// others move the bottom; likewise left handles move the left edge and the others move
			// the right.
			if (pressed == Handle.TOP || pressed == Handle.TOP_LEFT || pressed == Handle.TOP_RIGHT) {
				r.top = r.bottom - h;
			} else {
				r.bottom = r.top + h;
			}
			if (pressed == Handle.LEFT || pressed == Handle.TOP_LEFT || pressed == Handle.BOTTOM_LEFT) {
				r.left = r.right - w;
			} else {
				r.right = r.left + w;
			}
			if (r.top < bitmapRect.top || r.left < bitmapRect.left) {
				return;
			}
		}
		window.set(r);
	}
}
