/*
 * ImageView that hands its touches to a PhotoViewAttacher. It resets the attacher's fit whenever
 * its image or size changes, so a new bitmap or a new layout starts at the fitted scale.
 */
package com.daldania.xunle.view.viewimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that zooms and pans with the fingers, through its PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// ImageView's constructor can set an XML image before attacher is assigned, which is why
		// this check exists. onSizeChanged comes after construction and needs no check.
		if (attacher != null) {
			attacher.reset();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.reset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attacher.reset();
	}
}
