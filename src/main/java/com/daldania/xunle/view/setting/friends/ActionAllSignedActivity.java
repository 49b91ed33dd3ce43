/*
 * Shows the people signed up to an action and serves as the IFansView that
 * ActionAllSignedPresenter drives. onCreate wires the ExtendedListView's pull callbacks to this
 * activity, builds the presenter with the action id from the intent and starts its first load.
 * After that, list gestures flow to presenter.onRefresh and loadMore. The presenter pushes back
 * the adapter, count text, refresh time, spinner and list states through the setter methods.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

/**
 * Everyone signed up to an action (extra ACTION_ALL_SIGNED_ACTION_ID); loading and paging live in
 * ActionAllSignedPresenter.
 */
public class ActionAllSignedActivity extends AbstractActivity implements ExtendedListView.IXListViewListener,
		IFansView {
	private ActionAllSignedPresenter presenter;
	private ExtendedListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_all_signed_activity);
		listview = (ExtendedListView) findViewById(R.id.action_all_signed_listview);
		listview.setXListViewListener(this);
		// A missing extra gives a null action id, which is passed to the presenter as is.
		presenter = new ActionAllSignedPresenter(this, getIntent().getStringExtra("ACTION_ALL_SIGNED_ACTION_ID"));
		presenter.initData();
	}

	@Override
	public void onRefresh() {
		presenter.onRefresh();
	}

	@Override
	public void onLoadMore() {
		presenter.loadMore();
	}

	public void onClickBack(View v) {
		finish();
	}

	@Override
	public void setCountTextView(String str) {
		((TextView) findViewById(R.id.action_all_signed_count)).setText(str);
	}

	@Override
	public void setListView(BaseAdapter adapter) {
		listview.setAdapter(adapter);
	}

	@Override
	public void setRefreshTime(String str) {
		listview.setRefreshTime(str);
	}

	@Override
	public void setMCProgressShow() {
		ProgressDialogHelper.showProgress("", this);
	}

	@Override
	public void setMCProgressDissmiss() {
		ProgressDialogHelper.dismissProgress();
	}

	@Override
	public void setListViewStopFresh() {
		listview.stopRefresh();
	}

	@Override
	public void setListViewStartRefresh() {
		// Passes true so the list also fires onRefresh, which reaches presenter.onRefresh.
		listview.startRefresh(true);
	}

	@Override
	public void setListViewStopLoadMore() {
		listview.stopLoadMore();
	}

	@Override
	public void setListViewLoadMore(boolean haveMore) {
		// Makes the same call as setListViewPullLoadMore: both show or hide the load-more footer.
		listview.setPullLoadEnable(haveMore);
	}

	@Override
	public void setListViewPullRefresh(boolean enable) {
		listview.setPullRefreshEnable(enable);
	}

	@Override
	public void setListViewPullLoadMore(boolean enable) {
		listview.setPullLoadEnable(enable);
	}
}
