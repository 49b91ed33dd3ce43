/*
 * Hosts the fans list: it wires the ExtendedListView's pull-refresh and pull-load gestures to
 * FansPresenter and implements IFansView so the presenter can drive the list, the progress dialog
 * and the refresh time. On leaving, it clears the stored new-fans count for the user and
 * broadcasts a notice.
 */
package com.daldania.xunle.view.setting.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.daldania.xunle.R;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

public class FansActivity extends AbstractActivity implements ExtendedListView.IXListViewListener,
		AdapterView.OnItemClickListener,IFansView {
	private static final String TAG = FansActivity.class.getSimpleName();
	private FansPresenter fansPresenter;
	private UserMediator userMediator;
	private ExtendedListView listview;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_activity);
		// Kept only for onDestroy, where its user id is the key for the stored count.
		userMediator = ((UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator"));
		// Must run before the presenter is built, since the presenter's constructor calls
		// setListViewPullRefresh and setListViewPullLoadMore, which use listview.
		initView();
		fansPresenter = new FansPresenter(this);
		fansPresenter.initData();
	}

	private void initView() {
		listview = (ExtendedListView) findViewById(R.id.fanslistview);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(UserMediator.MESSAGE_NOTICE_ACTION);
		// Stores 0 under the "newFans" key for this user, then sends
		// UserMediator.MESSAGE_NOTICE_ACTION so receivers of that action learn of the change.
		PreferenceHelper.saveInt(userMediator.getUserId(), "newFans", 0);
		sendBroadcast(intent);
	}

	@Override
	public void onRefresh() {
		fansPresenter.onRefresh();
	}

	@Override
	public void onLoadMore() {
		fansPresenter.loadMore();
	}

	public void onClickBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void setCountTextView(String str) {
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
		// The dialog shows empty text; the presenter's handler dismisses it on every reply.
		ProgressDialogHelper.showProgress("", FansActivity.this);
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
        listview.startRefresh(true);
    }
	@Override
	public void setListViewStopLoadMore() {
		listview.stopLoadMore();
	}

	/**
	 * setListViewLoadMore and setListViewPullLoadMore set the same pull-load switch; the presenter
	 * uses the first for whether more pages exist and the second around a request.
	 */
	@Override
	public void setListViewLoadMore(boolean haveMore) {
		listview.setPullLoadEnable(haveMore);
	}

	@Override
	public void setListViewPullRefresh(boolean isReoladerOrFresFail) {
		listview.setPullRefreshEnable(isReoladerOrFresFail);
	}

	@Override
	public void setListViewPullLoadMore(boolean isReoladerOrFresFail) {
		listview.setPullLoadEnable(isReoladerOrFresFail);
	}	
}
