/*
 * Lets the grid lay out every row by measuring with a near-unlimited height, and raises
 * isOnMeasure from measure until the next layout.
 */
package com.daldania.xunle.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, for use inside ScrollViews and list rows. Adapters read
 * isOnMeasure to hand out plain cells while the grid only measures.
 */
public class FullHeightGridView extends GridView {
    public boolean isOnMeasure;

    public FullHeightGridView(Context context) {
        super(context);
    }

    public FullHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
        // can carry; AT_MOST with that size lets the grid take the full height of all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared before layout, so cells built during layout are full ones.
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
