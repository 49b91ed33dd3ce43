/*
 * Adds pull-to-refresh and load-more to a ListView. init adds a zero-height header that grows as
 * the user drags down at the top, and releasing it past refreshHeight calls startRefresh. The
 * first setAdapter adds the notice and load-more footers, and loading starts when the footer is
 * tapped or scrolling stops at the end. The refreshing and loadingMore flags block repeat calls
 * until the owner calls stopRefresh or stopLoadMore. A DataSetObserver on the current adapter
 * keeps the empty notice in step with its count.
 */
package com.daldania.xunle.view.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (a header that grows while pulled) and load-more (a footer
 * that fires when the end is reached or tapped), plus an empty-list notice.
 */
public class ExtendedListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface ListClickListener {
        void OnClick();
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(ExtendedListView lv, int headerViewCount, View child);

        void onScollPositionChanged(View v, int firstVisibleItem);

        void onScollerChanged(AbsListView v, ExtendedListView lv, int firstVisibleItem, int visibleItemCount,
                              int totalItemCount);
    }

    /**
     * Damping for pulls: the header grows by the finger's travel divided by 1.8, so 90 px of drag
     * adds 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listener;
    private ListClickListener listClickListener;
    private OnPositionChangedListener positionChangedListener;

    private LinearLayout headerView;
    private TextView headerHint;
    private TextView headerTime;
    private int refreshHeight;
    private TextView footerView;
    private TextView noneView;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean listNoneShow = true;
    private boolean footerAdded;
    /**
     * -1 means no gesture in progress; a move seen without a down starts measuring from itself.
     */
    private float lastY = -1;
    private float downY;
    private ListAdapter observedAdapter;

    private final DataSetObserver emptyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateNoneView();
        }

        @Override
        public void onInvalidated() {
            updateNoneView();
        }
    };

    public ExtendedListView(Context context) {
        super(context);
        init(context);
    }

    public ExtendedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp in pixels, about 120 px at density 2. It is both the release threshold for a
        // refresh and the header height kept while refreshing.
        refreshHeight = (int) (60 * density);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerTime.setTextColor(Color.GRAY);
        headerView.addView(headerHint);
        headerView.addView(headerTime);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerView.setVisibility(View.GONE);
        // Added before any adapter is set, as older ListView versions require for headers; false
        // keeps it from being selectable.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footerView.setText("查看更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        noneView = new TextView(context);
        noneView.setGravity(Gravity.CENTER);
        noneView.setPadding(0, refreshHeight, 0, refreshHeight);
        noneView.setText("暂无数据");
        noneView.setVisibility(View.GONE);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Footers are added only once, on the first adapter, with noneView above the load-more
        // footer.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(noneView, null, false);
            addFooterView(footerView, null, false);
            footerView.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
        }
        // Moves the observer from the old adapter to the new one, so only the shown adapter
        // updates the empty notice.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(emptyObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        updateNoneView();
    }

    private void updateNoneView() {
        boolean empty = observedAdapter == null || observedAdapter.getCount() == 0;
        // Visible only with an adapter that has no rows, with listNoneShow on and no refresh
        // running.
        noneView.setVisibility(listNoneShow && empty && observedAdapter != null && !refreshing ? View.VISIBLE : View.GONE);
    }

    public void setListNoneShow(boolean show) {
        listNoneShow = show;
        updateNoneView();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // A running refresh keeps its header; stopRefresh collapses it later.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            footerView.setText("查看更多");
        }
    }

    /** Shows the header at refresh height and calls onRefresh. */
    public void startRefresh(boolean notify) {
        // Re-entry is ignored, so onRefresh fires once per refresh until stopRefresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerHint.setText("正在加载...");
        updateNoneView();
        // With notify false, the loading header shows without calling onRefresh.
        if (notify && listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
            updateNoneView();
        }
    }

    private void startLoadMore() {
        // No load-more while disabled, already loading or refreshing, so onLoadMore fires once
        // until stopLoadMore.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time == null ? "" : "最后更新: " + time);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setListClickListener(ListClickListener l) {
        listClickListener = l;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener l) {
        positionChangedListener = l;
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        // The height is set on the layout params and laid out again; zero also makes the header
        // GONE so it takes no space.
        headerView.getLayoutParams().height = height;
        headerView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        headerView.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // Uses raw screen Y, so the list scrolling under the finger doesn't skew the
                // delta.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = headerView.getLayoutParams().height;
                // Only at the top of the list and not during a refresh. Once the header shows,
                // upward moves shrink it too.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (visible > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (visible + deltaY / OFFSET_RADIO));
                    headerHint.setText(headerView.getLayoutParams().height > refreshHeight ? "松开刷新" : "下拉刷新");
                    // Pins the list to its first row while the header changes height.
                    setSelection(0);
                }
                break;
            // Up, cancel and other actions end the gesture.
            default:
                // Less than 10 px of travel from the down point counts as a click for
                // listClickListener.
                if (Math.abs(ev.getRawY() - downY) < 10 && listClickListener != null) {
                    listClickListener.OnClick();
                }
                lastY = -1;
                // Releasing past refreshHeight starts a refresh; a shorter pull, or any pull while
                // refresh is disabled, collapses the header.
                if (!refreshing && headerView.getLayoutParams().height > 0) {
                    if (pullRefreshEnable && headerView.getLayoutParams().height > refreshHeight) {
                        startRefresh(true);
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Always passes the event on, so normal scrolling and item clicks still work.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footers, so this fires when scrolling stops with the
        // last position, the load-more footer, on screen. startLoadMore then applies its own
        // checks.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (positionChangedListener != null) {
            positionChangedListener.onScollerChanged(view, this, firstVisibleItem, visibleItemCount, totalItemCount);
            positionChangedListener.onScollPositionChanged(view, firstVisibleItem);
            if (getChildCount() > 0) {
                // Called only with at least one child, which is passed as the first visible view.
                positionChangedListener.onPositionChanged(this, getHeaderViewsCount(), getChildAt(0));
            }
        }
    }
}
