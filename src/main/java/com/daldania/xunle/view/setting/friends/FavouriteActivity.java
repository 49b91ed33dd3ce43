/*
 * Hosts the favourites list: it forwards pull-refresh and pull-load to FavouritePrenster and
 * implements IFavouriteView so the presenter can set the title, the adapter, the scroll position,
 * the refresh time, the progress dialog and the list's gesture switches.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

public class FavouriteActivity extends AbstractActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IFavouriteView,
		ExtendedListView.IXListViewListener {
	private static final String TAG = FavouriteActivity.class.getSimpleName();
	private ExtendedListView listview;
	private TextView titleTextView;
	private FavouritePrenster favouritePrenster;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_activity);
		// initView must run first, since the view methods below use listview or titleTextView,
		// which stay null until it has run.
		initView();
		favouritePrenster = new FavouritePrenster(this);
		favouritePrenster.initData();
	}

	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		listview = (ExtendedListView) findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		favouritePrenster.onRefresh();
		
	}

	@Override
	public void onLoadMore() {
		favouritePrenster.onLoadMore();
	}

	public void onClickBack(View v) {
		finish();
	}

	@Override
	public void setSelectPostion(int position) {
		// Jumps the list to the given row.
		listview.setSelection(position);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	

	@Override
	public void setTitleTextView(String string) {
		titleTextView.setText(string);
	}

	@Override
	public void setCountTextView(String str) {
	}

	@Override
	public void setMCProgressShow() {
		// Unlike the fans screen, the dialog shows the loading string resource.
		ProgressDialogHelper.showProgress(
				getResources().getString(R.string.loading),
				FavouriteActivity.this);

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
	public void stopLoadMore() {
		listview.stopLoadMore();
	}

	/**
	 * The gesture switches only toggle the list; the presenter decides when each is turned on or
	 * off.
	 */
	@Override
	public void setListViewPullRefresh(boolean isReoladerOrFresFail) {
		listview.setPullRefreshEnable(isReoladerOrFresFail);
	}

	@Override
	public void setListViewPullLoadMore(boolean isReoladerOrFresFail) {
		listview.setPullLoadEnable(isReoladerOrFresFail);
	}

	@Override
	public void setListViewStartRefresh() {
		listview.startRefresh(true);
	}

	@Override
	public void onClick(View v) {
		
	}

}
