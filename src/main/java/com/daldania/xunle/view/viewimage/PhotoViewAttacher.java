/*
 * Attaches itself as the ImageView's touch listener and switches the view to matrix scaling.
 * Touches feed a ScaleGestureDetector for pinch and a GestureDetector for tap, double tap and
 * drag. Each gesture changes suppMatrix, which holds the user's zoom and pan. apply() rebuilds
 * drawMatrix as baseMatrix (the fit of the drawable to the view, set by reset()) followed by
 * suppMatrix, then corrects suppMatrix so the image is centred or shows no gap at an edge.
 */
package com.daldania.xunle.view.viewimage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, drag, double-tap zoom and a tap callback. The image starts
 * fitted to the view (scale 1); it zooms between 1 and 3.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private static final float MAX_SCALE = 3f;

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Its scale is relative to the fitted image, so 1 means fitted, and getScale reads it
	 * directly.
	 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnViewTapListener tapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		view.setOnTouchListener(this);
		view.setScaleType(ImageView.ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1.01 goes back to fit; otherwise the tap zooms to MAX_SCALE about
				// the tap point.
				final float target = getScale() > 1.01f ? 1f : MAX_SCALE;
				final float x = e.getX(), y = e.getY();
				SDK16.postOnAnimation(imageView, new Runnable() {
					@Override
					public void run() {
						// The factor is computed when the posted runnable runs, from the scale at
						// that moment.
						zoomBy(target / getScale(), x, y);
					}
				});
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// GestureDetector gives the distance as previous minus current position, so
				// negating it moves the image with the finger.
				suppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		tapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consuming every event keeps the whole gesture flowing to both detectors.
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Only the x scale is read, which works because every scale here is applied equally to
		// both axes.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float x, float y) {
		float scale = getScale() * factor;
		// Clamps the result to [1, 3]: at scale 2.5, a factor of 1.5 would give 3.75, so it
		// becomes 3 / 2.5 = 1.2.
		if (scale < 1f) {
			factor = 1f / getScale();
		} else if (scale > MAX_SCALE) {
			factor = MAX_SCALE / getScale();
		}
		suppMatrix.postScale(factor, factor, x, y);
		apply();
	}

	/** Fits the drawable into the view, centred, and drops any zoom. */
	void reset() {
		Drawable d = imageView.getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		// Before layout, or without a sized drawable, the base stays identity, but apply() still
		// runs to push a matrix to the view.
		if (d != null && d.getIntrinsicWidth() > 0 && imageView.getWidth() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Keeps the image on screen: no gap at an edge unless the image is smaller than the view. */
	private void apply() {
		Drawable d = imageView.getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float w = imageView.getWidth(), h = imageView.getHeight();
			// If the image is smaller than the view it is centred; if larger, any gap is pulled
			// back. Example: view 1000 wide and image 1500 wide at left 20 gives min(0, -20) +
			// max(0, 1000 - 1520) = -20, so the left edge lands on 0. An 800-wide image at left 50
			// gets (1000 - 800) / 2 - 50 = 50.
			float dx = rect.width() <= w ? (w - rect.width()) / 2 - rect.left : Math.min(0, -rect.left) + Math.max(0, w - rect.right);
			float dy = rect.height() <= h ? (h - rect.height()) / 2 - rect.top : Math.min(0, -rect.top) + Math.max(0, h - rect.bottom);
			// The correction is written into suppMatrix so the next gesture starts from the
			// corrected place; drawMatrix is then rebuilt with it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
	}
}
