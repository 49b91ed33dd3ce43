/*
 * GridView whose height is measured with AT_MOST and a very large limit, so it grows to show every
 * row instead of scrolling inside its own bounds.
 */
package com.daldania.xunle.view.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomRegisterGridview extends GridView {
	public CustomRegisterGridview(Context context) {
		super(context);
	}

	public CustomRegisterGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRegisterGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting Integer.MAX_VALUE right by two keeps the size within the 30 bits a MeasureSpec
		// reserves for it.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST));
	}
}
