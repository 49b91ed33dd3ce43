/*
 * Draws a filled bar in the text_blue color from the left edge, as wide as the last value given to
 * setWidth and as tall as the view. At 0 or below, nothing is drawn.
 */
package com.daldania.xunle.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daldania.xunle.R;

public class ProgressView extends View {

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressView(Context context) {
		super(context);
		init();
	}

	private final Paint mPaint = new Paint();
	private int shouldBeWidth = 0;

	/**
	 * Only stores the width; the bar changes on the next draw pass.
	 */
	public void setWidth(int width) {
		this.shouldBeWidth = width;
	}

	private void init() {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.text_blue));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shouldBeWidth > 0) {
			canvas.drawRect(0, 0, shouldBeWidth, getMeasuredHeight(), mPaint);
		}
	}

}
