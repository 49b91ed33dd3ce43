/*
 * Shows the users who visited the current user's profile, in a pull-to-refresh list. initData
 * first shows any cached visitor page, with a progress dialog only when no cached list exists, and
 * then starts a refresh. onRefresh sets the refresh-time label and runs a GetVisitorThread. That
 * thread replaces visitorInfo and posts to mHandler, which rebuilds the adapter or shows an error
 * toast. Load-more is turned off, and its branches do nothing.
 */
package com.daldania.xunle.view.nearby;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.VisitorPage;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.Date;

public class VisitorActivity extends AbstractActivity implements ExtendedListView.IXListViewListener {
	private Context	context	= this;
	// UI
	private ExtendedListView	listView;
	private VisitorAdapter		visitorAdapter;

	private VisitorPage			visitorInfo;

	private FriendMediator		friendMediator;
	private UserMediator		userMediator;
	/**
	 * Type codes placed in a result message's arg1 on success.
	 */
	private static final int	REFRESH				= 1;
	private static final int	LOADMORE			= 2;
	// 定位管理器
	private LocationManager lm;
	/**
	 * Static, so other classes can read it; it is set once per onCreate from the GPS provider's
	 * state.
	 */
	public static boolean isOpenGPS = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitor_activity);
		// initData uses the mediators and listView, so both init calls must come before it.
		initMediator();
		initView();
		initData();
		
		//定位管理器
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // 检查GPS是否开启
        isOpenGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void onClickBack(View v) {
		finish();
	}

	private void initData() {
		try {
			// The cache read runs synchronously on the main thread. An MCException is only logged
			// and leaves visitorInfo null, which refreshView then replaces with an empty page.
			visitorInfo = friendMediator.getCachedVisitors(userMediator.getUserId());
			if (visitorInfo == null || visitorInfo.getVisitors() == null) {
				ProgressDialogHelper.showProgress("加载中...", context);
			}
		} catch (MCException e) {
			e.printStackTrace();
		}
		refreshView();
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.startRefresh(true);
	}

	/**
	 * Builds a new adapter on every call instead of updating the old one. It also ends the
	 * pull-refresh indicator.
	 */
	private void refreshView() {
		if (visitorInfo == null) {
			visitorInfo = new VisitorPage();
		}
		visitorAdapter = new VisitorAdapter(context, visitorInfo.getVisitors());
		listView.setAdapter(visitorAdapter);
		listView.stopRefresh();
	}

	private void startGetVisitorInfo(int type) {
		new GetVisitorThread(type).start();
	}

	/**
	 * 打开listview数据获取线程
	 */
	private class GetVisitorThread extends Thread {
		private int	type;

		public GetVisitorThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			// Obtained from mHandler, so sendMessage delivers it there. On success arg1 carries
			// the type, but on failure it is overwritten with the error code, so the handler
			// checks what first.
			Message msg = mHandler.obtainMessage();
			msg.arg1 = type;
			try {
				switch (type) {
					case REFRESH:
						// visitorInfo is written here on the worker thread and read on the main
						// thread by refreshView.
						visitorInfo = friendMediator.fetchVisitorInfo(userMediator.getUserId(), userMediator.getUserId());
						break;
					case LOADMORE:
						break;
					default:
						break;
				}
				msg.what = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.what = 1;
				msg.arg1 = e.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The progress dialog is dismissed for every result. The error path stops the refresh itself,
	 * because refreshView, which would otherwise stop it, is not called.
	 */
	private Handler		mHandler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									ProgressDialogHelper.dismissProgress();
									int type = msg.arg1;
									if (msg.what == 0) {
										switch (type) {
											case REFRESH:
												refreshView();
												break;
											case LOADMORE:
												break;
											default:
												break;
										}
									} else {
										ToastUtils.showErrorToast(msg.arg1, context);
										listView.stopRefresh();
									}
								}
							};

	/**
	 * 初始化VIEW
	 */
	private void initView() {
		listView = (ExtendedListView) findViewById(R.id.listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
	}

	// 初始化Mediator
	private void initMediator() {
		friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
	}

	@Override
	public void onRefresh() {
		// The label shows the time stored for the last visitor list, set before the new fetch
		// starts.
		Date date = friendMediator.getVisitorListTime(userMediator.getUserId());
		listView.setRefreshTime(DateUtil.formatTimeAgoOrDate(date));
		startGetVisitorInfo(REFRESH);
	}

	@Override
	public void onLoadMore() {
		startGetVisitorInfo(LOADMORE);
	}

}
