/*
 * Supplies the grid, plus the edge tests the base layout checks before taking over a drag.
 */
package com.daldania.xunle.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that refreshes when pulled down at its top and loads more when pulled up at its end.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		// The grid is built from the same attrs as the outer view, so its id is cleared to keep it
		// from carrying the id set in the layout XML.
		grid.setId(View.NO_ID);
		return grid;
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView grid = getRefreshableView();
		// An empty grid counts as being at the top. Otherwise, the first item must be the first
		// visible one and must not be scrolled above the top padding.
		return grid.getChildCount() == 0
				|| (grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView grid = getRefreshableView();
		int count = grid.getCount();
		return count == 0 || (grid.getLastVisiblePosition() == count - 1
				&& grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}
}
