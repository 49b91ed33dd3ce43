/*
 * Stacks a header label, the scrolling child and a footer label, with both labels at zero height
 * until a drag grows them. onInterceptTouchEvent takes a vertical drag away from the child only
 * when the child reports it is at the matching edge and the mode allows that direction.
 * onTouchEvent then sizes the label to half the drag. On a release past the threshold, it enters
 * the refreshing state and calls the listener. That state lasts until the caller calls
 * onRefreshComplete, which also resets both labels.
 */
package com.daldania.xunle.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a scrolling view: pulled down at its top it refreshes, pulled up at
 * its end it loads more. Mode 1 is pull-down only, 2 pull-up only, 3 both.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	private static final int MODE_PULL_UP_TO_REFRESH = 2;

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	/**
	 * 60 dp in pixels, for example 120 px at density 2; a drag must pull a label past this to
	 * trigger.
	 */
	private final int threshold;
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	private boolean refreshing;
	private boolean disableScrollingWhileRefreshing = true;
	private OnRefreshListener listener;
	private float lastY;
	private int pull; // > 0 pulled down by that much, < 0 pulled up

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = newLabel(context, "下拉刷新");
		footer = newLabel(context, "上拉加载更多");
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private static TextView newLabel(Context context, String text) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setText(text);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		disableScrollingWhileRefreshing = disable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows the refreshing header; the caller does the loading and then calls onRefreshComplete. */
	public void setRefreshing() {
		refreshing = true;
		header.setText("正在刷新...");
		setLabelHeight(header, threshold);
	}

	public void onRefreshComplete() {
		refreshing = false;
		pull = 0;
		header.setText("下拉刷新");
		footer.setText("上拉加载更多");
		setLabelHeight(header, 0);
		setLabelHeight(footer, 0);
	}

	private void setLabelHeight(TextView label, int height) {
		label.getLayoutParams().height = Math.max(0, height);
		label.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			// While refreshing, true keeps every touch away from the child so it cannot scroll;
			// false lets it scroll normally.
			return disableScrollingWhileRefreshing;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			pull = 0;
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - lastY;
			// The mode is read as bits, so mode 3 passes both tests. The drag is measured from the
			// down point, not from the previous move.
			return (dy > 0 && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown())
					|| (dy < 0 && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return disableScrollingWhileRefreshing;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The label grows at half the finger's travel: a 300 px drag down gives a pull of 150,
			// which passes a 120 px threshold and switches the header text.
			pull = (int) ((ev.getY() - lastY) / 2);
			if (pull > 0) {
				setLabelHeight(header, pull);
				header.setText(pull > threshold ? "松开刷新" : "下拉刷新");
			} else {
				setLabelHeight(footer, -pull);
				footer.setText(-pull > threshold ? "松开加载" : "上拉加载更多");
			}
			return true;
		// Up, cancel and any other action end the drag. If the pull is past the threshold and a
		// listener is set, the label is held at threshold height and the listener is called;
		// otherwise everything snaps back to zero.
		default:
			if (pull > threshold && listener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				setLabelHeight(header, threshold);
				listener.onRefresh();
			} else if (-pull > threshold && listener != null) {
				refreshing = true;
				footer.setText("正在加载...");
				setLabelHeight(footer, threshold);
				listener.onLoadMore();
			} else {
				onRefreshComplete();
			}
			return true;
		}
	}
}
