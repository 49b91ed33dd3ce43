/*
 * Screen operations shared by the relation presenters: count text, list adapter, refresh time,
 * pull-to-refresh and load-more switches, refresh start and stop, and the progress dialog.
 */
package com.daldania.xunle.view.setting.friends;

import android.widget.BaseAdapter;

public interface IRelationView {

    public void setCountTextView(String text);

    public void setListView(BaseAdapter adapter);

    public void setRefreshTime(String text);

    public void setListViewStopFresh();

    public void setListViewStartRefresh();

    public void setListViewPullRefresh(boolean bRefresh);

    public void setListViewPullLoadMore(boolean bLoadMore);

    public void setMCProgressShow();

    public void setMCProgressDissmiss();
}
