/*
 * Shows the sign-ups for one action and lets the list be refreshed or paged. A pull on the list
 * calls onRefresh or onLoadMore, which set refreshType and the lastone_time cursor, turn pulls
 * off, and run GetManageListThread on the application thread pool. That thread posts its result or
 * error code to GetDiscussListHandler, which runs on the main thread and applies the result
 * through updateManageList. manageList and manageSet hold the shown rows and their part ids, so
 * pages merge without duplicates.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.location.LocationService;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionManageListActivity extends AbstractActivity implements LocationService.LocationCallback, ExtendedListView.IXListViewListener {

	private final String TAG = ActionManageListActivity.class.getSimpleName();

	private Context context = this;

	private ExtendedListView manageListview;

	private MapLocMediator mapLocMediator;
	private UserMediator userMediator;
	private ActionMediator actionMediator;

	public static final String ACTION_ID = "ACTION_ID";// 圈子ID
	public static final String PUBLISH_UID = "PUBLISH_UID"; // 圈子发起人uid
	private static final int pageCapacity = 20;// 默认每页大小
	/**
	 * Paging cursor sent with each request. It is empty for the first page; for load-more it holds
	 * the last row's getSign() value.
	 */
	private String lastone_time = "";// 时间

	private ActionManageListAdapter manageListAdapter;
	private List<ActionPartInfo> manageList;
	private static final int LOADMORE = 2;
	private static final int REFRESH = 1;
	private int refreshType = REFRESH;
	/**
	 * Set by onRefresh and cleared when any reply arrives. setSpecialEffect starts a refresh only
	 * while it is false.
	 */
	public boolean isRefesh = false;// 防止重复刷新

	public String action_id = "";
	public String publish_uid = "";

	/**
	 * Part ids of the rows in manageList. Load-more checks this set to skip rows already shown.
	 */
	private Set<String> manageSet = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras must be present before the adapter is built: publish_uid decides whether
		// pass buttons show, and action_id goes into every request.
		Intent intent = getIntent();
		action_id = intent.getStringExtra(ACTION_ID);
		publish_uid = intent.getStringExtra(PUBLISH_UID);
		setContentView(R.layout.action_part_manage_activity);
		// Order matters: mediators and the list view must exist before initActionPartManageList
		// starts the first load.
		initMediator();
		initView();
		initValues();
		initActionPartManageList();
	}

	private void initMediator() {
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
		actionMediator = (ActionMediator) MediatorManager.getInstance().getMediator("ActionMediator");
	}

	/**
	 * Works in two steps. If the list is scrolled, the first call only jumps to the top. A later
	 * call at the top starts a refresh, but only when none is running and the network is up.
	 */
	public void setSpecialEffect() {
		if (manageListview != null) {
			if (manageListview.getFirstVisiblePosition() != 0) {
				manageListview.setSelection(0);
			} else if (!isRefesh) {
				if (DistanceUtils.isNetworkAvailable(context)) {// 判断网络是否可用
					manageListview.startRefresh(true);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until the first successful refresh reply, so there is nothing to
		// rebind before then.
		if (manageListAdapter != null) {
			manageListAdapter.setAsynLoadMode();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 初始化视图
	private void initView() {
		manageListview = (ExtendedListView) findViewById(R.id.managelistview);
		manageListview.setXListViewListener(this);
		manageListview.setPullRefreshEnable(true);
		manageListview.setPullLoadEnable(true);
	}

	private void initValues() {

	}

	// 显示加载框并开始刷新数据
	private void initActionPartManageList() {
		ProgressDialogHelper.showProgress("加载中...",this);
		manageListview.startRefresh(true);
	}

	private void startGetDiscussList() {
		GetManageListThread athread = new GetManageListThread();
		MainApplication.getThreadPool().submit(athread);
	}

	// 追加未出现过的报名项
	private void removeCommData(List<ActionPartInfo> plist) {
		// Set.add returns false for an id already in manageSet, so only new rows are appended. For
		// example, a page with ids A and B, where B is already shown, adds only A. A null or empty
		// page changes nothing.
		if (plist != null && plist.size() != 0) {
			if (manageList == null) {
				manageList = new ArrayList<ActionPartInfo>();
			}
			for (ActionPartInfo mui : plist) {
				if (manageSet.add(mui.getPartId())) {
					manageList.add(mui);
				}
			}
		}
	}

	// 更新活动报名列表信息
	private void updateManageList(List<ActionPartInfo> mlist) {
		// A refresh replaces manageList with the reply and builds a new adapter bound to that same
		// list. A null reply keeps the old list, and with no list at all the adapter is cleared.
		// Both pull modes are turned back on because onRefresh turned them off.
		isRefesh = false;
		if (refreshType == REFRESH) {
			if (mlist != null) {
				manageList = mlist;
				initPeopleSet(mlist);
			}
			if (manageList != null) {
				manageListAdapter = new ActionManageListAdapter(this, manageList, manageListview, userMediator.getCurrentUser().getUid(), publish_uid, action_id);
				manageListview.setAdapter(manageListAdapter);
				// When a sign-up is passed, this callback restarts the refresh so the list shows
				// the new status.
				manageListAdapter.setOnPassCallback(new ActionManageListAdapter.onPassSignListener() {

					@Override
					public void onPassCallback() {
						manageListview.startRefresh(true);
					}
				});
			} else {
				manageListview.setAdapter(null);
			}
			manageListview.stopRefresh();
			manageListview.setPullRefreshEnable(true);
			manageListview.setPullLoadEnable(true);
		} else if (refreshType == LOADMORE) {
			// Load-more merges into the existing list in place, so notifyDataSetChanged on the
			// current adapter is enough to show the new rows.
			if (manageList != null && mlist != null) {
				removeCommData(mlist);
				manageListAdapter.notifyDataSetChanged();
			}
			manageListview.stopLoadMore();
			manageListview.setPullLoadEnable(true);
		}
	}

	// 重建去重用的set
	private void initPeopleSet(List<ActionPartInfo> pinfolist) {
		// An empty or null list leaves the previous ids in the set.
		if (pinfolist != null && pinfolist.size() != 0) {
			manageSet.clear();
			for (ActionPartInfo db : pinfolist) {
				manageSet.add(db.getPartId());
			}
		}
	}

	@Override
	public void onLocationGetCallBack(boolean flag, LocationInfo locationInfo) {
		// Only a successful fix triggers a refresh. The listener is then removed, so later fixes
		// do not refresh again.
		if (flag) {
			manageListview.startRefresh(true);
			mapLocMediator.removeLocationListener(this);
		}
	}

	@Override
	public void onRefresh() {
		isRefesh = true;
		// An empty cursor asks for the first page again.
		lastone_time = "";
		refreshType = REFRESH;
		manageListview.setPullRefreshEnable(false);
		manageListview.setPullLoadEnable(false);
		startGetDiscussList();

	}

	@Override
	public void onLoadMore() {
		refreshType = LOADMORE;
		// The last shown row's sign becomes the cursor. With 20 rows, row 19's value asks for the
		// page after it.
		if (manageList.size() > 0) {
			ActionPartInfo dinfo = manageList.get(manageList.size() - 1);
			lastone_time = dinfo.getSign();
		} else {
			lastone_time = "";
		}
		// Pulling to load more stays off until the reply turns it back on, so no second page
		// request starts meanwhile.
		manageListview.setPullLoadEnable(false);
		startGetDiscussList();

	}

	// 页面返回事件
	public void onClickBack(View view) {
		finish();
	}

	/**
	 * 获取活动报名列表数据信息
	 */
	public class GetManageListThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread. what = 0 marks success with the list in obj; otherwise
			// what carries the MCException error code.
			Message msg = GetDiscussListHandler.obtainMessage();
			try {
				List<ActionPartInfo> mlist = actionMediator.listActionParts(userMediator.getCurrentUser().getUid(), action_id, lastone_time, String.valueOf(pageCapacity));
				msg.obj = mlist;
				msg.what = 0;
			} catch (MCException e) {
				msg.what = e.getErrorCode();
				e.printStackTrace();
			}
			GetDiscussListHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler GetDiscussListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				updateManageList((List<ActionPartInfo>) msg.obj);
			} else {
				isRefesh = false;
				// On failure, refreshType decides which pull state to end and turn back on before
				// the error toast shows.
				if (refreshType == REFRESH) {
					manageListview.stopRefresh();
					manageListview.setPullRefreshEnable(true);
					manageListview.setPullLoadEnable(true);
				} else if (refreshType == LOADMORE) {
					manageListview.stopLoadMore();
					manageListview.setPullLoadEnable(true);
				}
				ToastUtils.showErrorToast(msg.what, ActionManageListActivity.this);
			}
			// Runs for both outcomes and closes the progress dialog opened by
			// initActionPartManageList.
			ProgressDialogHelper.dismissProgress();
		}
	};

}
