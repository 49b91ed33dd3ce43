/*
 * Hosts the followed-groups screen as a passive view. It builds the pull-to-refresh list with a
 * count header and hands every decision to FavouriteGroupPrenster. The presenter calls back
 * through the IFavouriteGroupView setters to bind data, switch pulls on and off and show progress.
 * Refresh, load-more and item taps go straight to the presenter.
 */
package com.daldania.xunle.view.setting.friends;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

/**
 * 描述: 我的fav 群组
 */
public class FavouriteGroupActivity extends AbstractActivity implements
		AdapterView.OnItemClickListener, IFavouriteGroupView , ExtendedListView.IXListViewListener {
	private ExtendedListView listview;

	private FavouriteGroupPrenster favouriteGroupPrenster;

	private TextView titleTextView;
	private TextView countTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_group_activity);
		// initView must run before the presenter is created, because the presenter's constructor
		// already writes the title and sets the list's pull options.
		initView();
		favouriteGroupPrenster = new FavouriteGroupPrenster(this);
		
		//逻辑
		favouriteGroupPrenster.initData();
	}
	

	/**
	 * 描述:初始化UI
	 */
	private void initView() {
		listview = (ExtendedListView) findViewById(R.id.favGroupListview);

		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		
		// The count header is built in code and added as a list header, so it scrolls with the
		// items; its text comes later through setCountTextView.
		countTextView = new TextView(this);
		AbsListView.LayoutParams  params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dimens_xh_20dp));
		countTextView.setLayoutParams(params);
		countTextView.setTextSize(12.0f);
		countTextView.setTextColor(Color.GRAY);
		countTextView.setBackgroundColor(getResources().getColor(R.color.relation_count_bg));
		countTextView.setGravity(Gravity.CENTER);
		listview.addHeaderView(countTextView);
		
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		// Load-more starts off here. The presenter's constructor turns it on right after, and
		// later switches it by page size.
		listview.setPullLoadEnable(false);
		listview.setOnItemClickListener(this);
	}

	public void onClickBack(View view) {
		finish();
	}
	
	//按下刷新
	@Override
	public void onRefresh() {
		favouriteGroupPrenster.onRefresh();
	}

	//按下加载
	@Override
	public void onLoadMore() {
		favouriteGroupPrenster.onLoadMore();
	}


	@Override
	public void setListView(BaseAdapter adapter) {
		listview.setAdapter(adapter);
	}

	@Override
	public void setRefreshTime(String time) {
		listview.setRefreshTime(time);
	}

	@Override
	public void setMCProgressShow() {
		ProgressDialogHelper.showProgress(getResources().getString(R.string.loading), this);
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
	public void setCountTextView(String content) {
		countTextView.setText(content);
	}

	@Override
	public void setTitleTextView(String content) {
		titleTextView.setText(content);
	}

	@Override
	public void stopLoadMore() {
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position includes header rows, so the item is looked up through the AdapterView, and
		// positions with no GroupInfo are ignored.
		GroupInfo group = (GroupInfo) arg0.getItemAtPosition(arg2);
		if(group != null){
			favouriteGroupPrenster.onItemClick(group.getGroupId());
		}
	}

	@Override
	public void setListViewPullRefresh(boolean pullRefreshEnable) {
		listview.setPullRefreshEnable(pullRefreshEnable);
	}
	
	@Override
	public void setListViewPullLoadMore(boolean pullLoadMoreEnable) {
		listview.setPullLoadEnable(pullLoadMoreEnable);
	}

	@Override
	public void setListViewStartRefresh() {
		// Starts the list's refresh state from code; the presenter calls this after showing cached
		// rows.
		listview.startRefresh(true);
	};
	
}
