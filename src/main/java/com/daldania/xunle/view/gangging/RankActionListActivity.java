/*
 * Shows a ranked list of actions that can be refreshed by pulling down and extended by paging.
 * Pull gestures on the list call onRefresh or onLoadMore, which start a GetActionThread; that
 * thread asks ActionMediator for a page using the saved filters and the current location, then
 * posts the result or an error code to GetActionHandler on the main thread. The handler passes
 * good results to updateActionList, which replaces or extends the list the adapter shows, and then
 * turns the pull gestures back on. A RANK_ACTION_STATUS_CHANGE broadcast, received while the
 * activity exists, starts a fresh refresh.
 */
package com.daldania.xunle.view.gangging;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.action.ActionInfoActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.Date;
import java.util.List;

public class RankActionListActivity extends AbstractActivity implements ExtendedListView.IXListViewListener {

	/**
	 * Points at the activity itself and is used by the handler, the adapter and new intents.
	 */
	private Context context = this;

	/**
	 * Values for msg.what; they tell the handler whether to replace or append the data and which
	 * list indicator to stop.
	 */
	static final public int REFRESH = 1;

	static final public int LOADING_MORE = 2;
	public static final String INIT_OLDID = "0";
	/**
	 * Any broadcast with this action, while the receiver is registered, reloads the list from the
	 * first page.
	 */
	public static final String RANK_ACTION_STATUS_CHANGE = "RANK_ACTION_STATUS_CHANGE";

	private SettingMediator mSettingMediator;
	private ActionMediator mActionMediator;
	private UserMediator mUserMediator;
	private MapLocMediator mMapLocMediator;

	/**
	 * Offset of the next requested page. It is set by GetActionThread: 0 on refresh and the
	 * current list size on load more; with 40 rows loaded, the next request starts at 40 and asks
	 * for 20.
	 */
	private int begin;
	private static final int pageCapacity = 20;

	private ExtendedListView mActionListView;
	private RankActionListAdapter mActionListAdapter;

	private List<FlashDateInfo> mActionList;

	private PicUploader mPicUploader;

	private MyBroadCastReceiver broadCastReceiver;

	/**
	 * Set when a refresh starts and cleared in updateActionList, which runs only for successful
	 * results; setSpecialEffect reads it so it does not start a second refresh.
	 */
	private boolean isRefesh = false;

	/*
	 * Handles the results of GetActionThread
	 */
	@SuppressLint("HandlerLeak")
	Handler GetActionHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// arg1 is 0 when listActions returned; otherwise it holds the MCException error code.
			if (msg.arg1 == 0) {
				updateActionList(msg.what, (List<FlashDateInfo>) msg.obj);
			} else {
				ToastUtils.showErrorToast(msg.arg1, context);
			}

			// Runs on success and on error alike, so the gesture turned off when the request
			// started becomes usable again and the user can retry.
			if (REFRESH == msg.what) {
				mActionListView.stopRefresh();
				mActionListView.setPullRefreshEnable(true);
			} else {
				mActionListView.stopLoadMore();
				mActionListView.setPullLoadEnable(true);
			}

			ProgressDialogHelper.dismissProgress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_rank_activity);

		// Order matters: initView uses the user and location mediators to build the PicUploader,
		// and initActionList needs the list view.
		initMediator();
		initView();
        initActionList();
        registerBroadReceiver();
	}

	private void initMediator() {
		mSettingMediator = (SettingMediator) mediatorManager
				.getMediator("SettingMediator");
		mUserMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		mActionMediator = (ActionMediator) mediatorManager
				.getMediator("ActionMediator");
		// Unlike the other three, this mediator comes from the MediatorManager singleton and not
		// the inherited mediatorManager field.
		mMapLocMediator = (MapLocMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
	}

	private void initView() {
		mActionListView = (ExtendedListView) findViewById(R.id.actionListView);
		mActionListView.setXListViewListener(this);
		mActionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlashDateInfo actionInfo = (FlashDateInfo)parent
						.getItemAtPosition(position);
                if (actionInfo != null) {
                	intentToOtherProfileActivity(actionInfo); 
                }
            }
		});
		mActionListView.setPullRefreshEnable(true);
		mActionListView.setPullLoadEnable(true);
		// Built once with the current user id and location at creation; onActivityResult forwards
		// results to it.
		mPicUploader = new PicUploader(this, mUserMediator.getUserId(),
				PicUploader.ImageTpye.HEADIMAGE, mMapLocMediator.getLocation());
	}

	private void initActionList() {
		// The first page is loaded through the list view's refresh, the same path refresh() uses.
		mActionListView.startRefresh(true);
	}

	/**
	 * When scrolled down, the first call only jumps to the top; when already at the top, it starts
	 * a refresh unless one is in progress.
	 */
	public void setSpecialEffect() {
		if (mActionListView != null) {
			if (mActionListView.getFirstVisiblePosition() != 0) {
				mActionListView.setSelection(0);
			} else {
				if (!isRefesh) {
					mActionListView.startRefresh(true);
				}

			}
		}
	}

	private void updateActionList(int type, List<FlashDateInfo> list) {

		isRefesh = false;

		switch (type) {
		case REFRESH:
			// A refresh replaces the list object, so a new adapter is made instead of notifying
			// the old one, which still holds the previous list.
			mActionList = list;
			mActionListAdapter = new RankActionListAdapter(context,
					mUserMediator, mActionList, mActionListView);
			mActionListView.setAdapter(mActionListAdapter);
			mActionListView.stopRefresh();
			break;

		case LOADING_MORE:
			// Appends to the same list object the adapter holds, so notifying it is enough. If no
			// REFRESH result has created the list and the adapter yet, this page creates them.
			if (mActionList == null || mActionListAdapter == null) {
				mActionList = list;
				mActionListAdapter = new RankActionListAdapter(context,
						mUserMediator, mActionList, mActionListView);
				mActionListView.setAdapter(mActionListAdapter);
			} else {
				mActionList.addAll(list);
				mActionListAdapter.notifyDataSetChanged();
			}
			mActionListView.stopLoadMore();
			break;

		default:
			break;
		}
	}
	
	private void registerBroadReceiver() {
        broadCastReceiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RANK_ACTION_STATUS_CHANGE);
        registerReceiver(broadCastReceiver, filter);
    }
	
	private void unRegisterBroadReceiver() {
		unregisterReceiver(broadCastReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mActionListAdapter!=null){
			// Binds the image loader to the list again each time the activity returns to the
			// foreground.
			mActionListAdapter.setAsynLoadMode();	
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Balances the registration made in onCreate.
		unRegisterBroadReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		mPicUploader.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onRefresh() {
		isRefesh = true;
		// Uses the same keys and defaults (gender 2, type 0) as GetActionThread, so the shown
		// refresh time belongs to the filter that is about to be requested.
		int gender = mSettingMediator.getIntSetting(PrefKeys.rankactionFilterGenderKey, 2);
		int type = mSettingMediator.getIntSetting(PrefKeys.rankactionFilterTypeKey, 0);
		Date time = mActionMediator.getActionRankingTime(mUserMediator.getUserId(), gender, type);
		mActionListView.setRefreshTime(DateUtil.formatTimeAgoOrDate(time));
		// Turned back on by the handler when the result or error arrives.
		mActionListView.setPullRefreshEnable(false);
		startGetActionList(REFRESH);
	}

	@Override
	public void onLoadMore() {
		mActionListView.setPullLoadEnable(false);
		startGetActionList(LOADING_MORE);
	}

	/*
	 * get action list
	 */
	private void startGetActionList(int updateType) {
		// Each call starts a new thread, and nothing cancels one still running.
		GetActionThread getActionThread = new GetActionThread(updateType);
		getActionThread.start();
	}

	public class GetActionThread extends Thread {

		private int type;

		public GetActionThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// msg.what carries the request kind back so the handler knows which indicator to stop.
			Message msg = new Message();
			msg.what = type;

			try {
				// Without a location these stay 0 and are sent as "0.0".
				double latitude = 0;
				double longitude = 0;
				int gender = 0;
				// This local shadows the field; the switch below uses this.type, the request kind,
				// while this one is the filter sent to the server.
				int type = 0;

				LocationInfo locationInfo = mMapLocMediator.getLocation();
				if (locationInfo != null) {
					latitude = locationInfo.getLatitude();
					longitude = locationInfo.getLongitude();
				}
				gender = mSettingMediator.getIntSetting(PrefKeys.rankactionFilterGenderKey, 2);
				type = mSettingMediator.getIntSetting(PrefKeys.rankactionFilterTypeKey, 0);
				switch (this.type) {
				case REFRESH:
					begin = 0;

					msg.obj = mActionMediator
							.listActions(mUserMediator.getUserId(),
									String.valueOf(latitude),
									String.valueOf(longitude), gender + "",
									type + "", begin, pageCapacity);
					break;

				case LOADING_MORE:
					if (mActionList == null) {
						begin = 0;
					} else {
						// Starting at the loaded row count makes the next page follow on from the
						// rows already shown.
						begin = mActionList.size();
					}

					msg.obj = mActionMediator
							.listActions(mUserMediator.getUserId(),
									String.valueOf(latitude),
									String.valueOf(longitude), gender + "",
									type + "", begin, pageCapacity);

					break;

				default:
					break;
				}

				// Reached only when listActions did not throw.
				msg.arg1 = 0;

			} catch (MCException e) {
				msg.arg1 = e.getErrorCode();
				e.printStackTrace();
			}

			// The handler was made on the main thread along with the activity, so handleMessage
			// and the list updates run there.
			GetActionHandler.sendMessage(msg);
		}
	}

	/**
	 * Opens the row's activity: its title, the act_id, goes under "ACTION_INFO_ID".
	 */
	private void intentToOtherProfileActivity(FlashDateInfo actionInfo) {
		Intent intent = new Intent(context, ActionInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ACTION_INFO_ID", actionInfo.getTitle());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(RANK_ACTION_STATUS_CHANGE)) {	 
				refresh();
			}
		}
	}
	
	private void refresh() {
		 mActionListView.startRefresh(true);		
	}
}
