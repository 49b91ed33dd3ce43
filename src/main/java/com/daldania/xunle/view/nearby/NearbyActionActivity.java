/*
 * Shows a pull-to-refresh list of nearby activities, filtered by the saved gender and status
 * settings. Tapping an item opens its detail screen, or the login screen when the user is offline.
 * onCreate first fills the list synchronously from listActionsByFilter and then asks the list view
 * to refresh. onRefresh and onLoadMore each start a GetActionThread, which queries listActions in
 * the background with the current location and posts the result to GetActionHandler. The handler
 * applies the page on the main thread through updateActionList and re-enables the pull gesture
 * that started the load, while a broadcast receiver triggers the same refresh when
 * ACTION_STATUS_CHANGE arrives.
 */
package com.daldania.xunle.view.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.util.PicUploader.ImageTpye;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.action.ActionInfoActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;
import com.daldania.xunle.view.xlistview.ExtendedListView.IXListViewListener;

import java.util.Date;
import java.util.List;

/**
 * Activity:发现活动 
 */

public class NearbyActionActivity extends AbstractActivity implements IXListViewListener {
	/**
	 * Holds the activity itself, used as the context for intents, the adapter and toasts.
	 */
	private Context context = this;
	
	/**
	 * The four mediators are looked up once in initMediator and must be set before initView, which
	 * reads mUserMediator and mMapLocMediator.
	 */
	private SettingMediator mSettingMediator;
	private UserMediator mUserMediator;
	private ActionMediator mActionMediator;
	private MapLocMediator mMapLocMediator;
	
	private ExtendedListView mActionListView; // 活动列表 
	private NearbyActionListAdapter mActionListAdapter; // 活动列表的adapter
	/**
	 * Shared with GetActionThread, which reads its size on a background thread to pick the next
	 * page index, while updateActionList replaces or extends it on the main thread.
	 */
	private List<ActionInfo> mActionList; // 活动信息列表
	
	public static final String ACTION_STATUS_CHANGE = "ACTION_STATUS_CHANGE";
	
	public static final int REFRESH = 1; // 刷新列表
	public static final int LOADING_MORE = 2; // 加载更多
	
	public static final int PAGENUM = 20; //默认每次加载数量
	public static final String INIT_OLDID = "0"; //刷新的时候，以0作为滚动的初始值 

	private PicUploader mPicUploader;
	
	private MyBroadCastReceiver broadCastReceiver;
	
	/**
	 * Set by onRefresh and cleared when updateActionList applies a result; setSpecialEffect checks
	 * it so that a second refresh is not started.
	 */
	private boolean isRefesh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_action_activity);
		// 初始化Mediator
		initMediator();
		// 初始化View
		initView();
		initActionList();
		
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerBroadReceiver();
	}
	
	/**
	 * 功能描述：
	 * 初始化Mediator
	 */
	private void initMediator() {
		mSettingMediator = (SettingMediator) mediatorManager.getMediator("SettingMediator");		
		mUserMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		mActionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");
		mMapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
	}
	
	/**
	 * 功能描述：
	 * 初始化View
	 */
	private void initView() {
		mActionListView = (ExtendedListView) findViewById(R.id.actionListView);
		mActionListView.setXListViewListener(this); 
		mActionListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActionInfo actionInfo = (ActionInfo) parent.getItemAtPosition(position);
				if (actionInfo != null) {
					
					// Offline users go to login instead of the detail screen; an item is opened
					// only when getItemAtPosition returns a non-null ActionInfo.
					if(mUserMediator.isOffline())
						showlogininActivity();
					else
						intentToOtherProfileActivity(actionInfo);
				}
			}
		});
		mActionListView.setPullRefreshEnable(true);
		mActionListView.setPullLoadEnable(true);
		
		// Built once with the user id and location known at this point; onActivityResult forwards
		// every result to it.
		mPicUploader = new PicUploader(this, mUserMediator.getUserId(), ImageTpye.HEADIMAGE, mMapLocMediator.getLocation());
		
	}	
	
	private void showlogininActivity(){
		Intent mintent = new Intent();
		 mintent.setClass(context, LoginMainActivity.class);
		 context.startActivity(mintent);
	}	
	/**
	 * 功能描述：
	 * 初始化活动列表
	 */
	private void initActionList() { 
		List<ActionInfo> actionList = null;
		try {
			// Gender defaults to 2 and status to 0 when the settings were never saved; onRefresh
			// and GetActionThread read the same keys with the same defaults.
			int gender = mSettingMediator.getIntSetting(PrefKeys.actionFilterGenderKey, 2);
			int status = mSettingMediator.getIntSetting(PrefKeys.actionFilterStatusKey, 0);
			actionList = mActionMediator.listActionsByFilter(mUserMediator.getUserId(), INIT_OLDID, String.valueOf(gender), String.valueOf(status));
		} catch (MCException e) {
			e.printStackTrace();
		}
		// A failed or empty first query leaves the list without an adapter until the refresh
		// delivers data; a non-empty one is shown at once as a REFRESH.
		if(actionList!=null && actionList.size()!=0)
			updateActionList(REFRESH, actionList);
		mActionListView.startRefresh(true);
	}
	
	
	/**
	 * When the list is scrolled down this only jumps back to the top; a refresh starts only when
	 * the first row is already visible and no refresh is running.
	 */
	public void setSpecialEffect(){
		if(mActionListView != null){
			if(mActionListView.getFirstVisiblePosition() != 0){
				mActionListView.setSelection(0);
			}else{
				if(!isRefesh)//刷新中不重复触发
					mActionListView.startRefresh(true);
			}
		
		}
	}
	/**
	 * 功能描述：
	 * 更新活动列表
	 * @param what
	 * @param actionList
	 */
	private void updateActionList(int what, List<ActionInfo> actionList) {
		// LOADING_MORE appends to the list set by an earlier REFRESH; without one, the page is
		// shown as a REFRESH.
		isRefesh = false;
		switch (what) {
		case REFRESH:
			mActionList = actionList;
			mActionListAdapter = new NearbyActionListAdapter(context, mActionList, mActionListView, mMapLocMediator);
			mActionListView.setAdapter(mActionListAdapter);
			mActionListView.stopRefresh();
			break;
		case LOADING_MORE:
			if (mActionList == null) {
				updateActionList(REFRESH, actionList);
				break;
			}
			// Appends in place, so the adapter, which holds this same list object, sees the new
			// rows after notifyDataSetChanged.
			mActionList.addAll(actionList);
			mActionListAdapter.notifyDataSetChanged();
			mActionListView.stopLoadMore();
			break;
		}
	}

	/**
	 * 功能描述：
	 * 注册广播接收器
	 */
	private void registerBroadReceiver() {
		broadCastReceiver = new MyBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_STATUS_CHANGE);
		registerReceiver(broadCastReceiver, intentFilter);
	}
	
	/**
	 * 功能描述：
	 * 注销广播接收器
	 */
	private void unRegisterBroadReceiver() {
		unregisterReceiver(broadCastReceiver);
	}
	
	@Override
     protected void onResume() {
	    super.onResume();
	    // The adapter exists only after a first REFRESH result, so before that there is no image
	    // loader to rebind on return.
	    if(mActionListAdapter != null){
	    	mActionListAdapter.setAsynLoadMode();
	    }
     }
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		//更新mActionListView的刷新时间
		int gender = mSettingMediator.getIntSetting(PrefKeys.actionFilterGenderKey, 2);
		int status = mSettingMediator.getIntSetting(PrefKeys.actionFilterStatusKey, 0);
		Date nearbyActionTime = mActionMediator.getNearbyActionTime(mUserMediator.getUserId(), gender, status); 
		mActionListView.setRefreshTime(DateUtil.formatTimeAgoOrDate(nearbyActionTime));
		// Pull-to-refresh stays off until GetActionHandler receives the REFRESH result, so one
		// pull cannot start overlapping refresh threads.
		mActionListView.setPullRefreshEnable(false);
		startGetActionList(REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Load-more stays off until the LOADING_MORE result arrives, for the same reason.
		mActionListView.setPullLoadEnable(false);
		startGetActionList(LOADING_MORE);
	}
	
	/**
	 * 功能描述：
	 * 获取活动列表
	 * @param what
	 */
	private void startGetActionList(int what) {
		GetActionThread getactionThread = new GetActionThread(what);
		getactionThread.start();
	}
	
	/**
	 * 功能描述：
	 * 显示异步加载结果
	 */
	Handler GetActionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 of 0 means the thread finished without MCException. Any other value is that
			// exception's error code, shown as a toast with the list left unchanged. Either way,
			// the gesture matching msg.what is re-enabled below.
			if (msg.arg1 == 0){
				updateActionList(msg.what, (List<ActionInfo>)msg.obj);
			} else{
				ToastUtils.showErrorToast(msg.arg1, context);
			}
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
	
	/**
	 * 功能描述：
	 * 异步加载（刷新activity信息）
	 *
	 */
	public class GetActionThread extends Thread {
		private int type;
		
		public GetActionThread(int type) {
			this.type = type;
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = type;
			try {
				// 获得位置信息
				double lat = 0, lng = 0;
				// Without a known location, the query is sent with latitude and longitude 0 and an
				// empty city code.
				String cityCode = "";
				LocationInfo locationInfo = mMapLocMediator.getLocation();
				if(locationInfo != null){
					lat = locationInfo.getLatitude();
					lng = locationInfo.getLongitude(); 
					cityCode = locationInfo.getCityCode();
				}
				int gender = mSettingMediator.getIntSetting(PrefKeys.actionFilterGenderKey, 2);
				int status = mSettingMediator.getIntSetting(PrefKeys.actionFilterStatusKey, 0);
				List<ActionInfo> actionInfoList = null;
				switch (type) {
				case REFRESH:
					actionInfoList = mActionMediator.listActions(mUserMediator.getUserId(), String.valueOf(gender), String.valueOf(status),
							String.valueOf(lat), String.valueOf(lng), cityCode, 
							0, PAGENUM);
					msg.obj = actionInfoList;
					break;
				case LOADING_MORE:
					// The next page starts at the number of rows already held. With 20 rows shown,
					// listActions gets 20 and PAGENUM 20; with none it gets 0, as a REFRESH does.
					int pageIndex=0;
					if(mActionList != null && mActionList.size() > 0)
						pageIndex = mActionList.size();
					actionInfoList = mActionMediator.listActions(mUserMediator.getUserId(), String.valueOf(gender), String.valueOf(status),
							String.valueOf(lat), String.valueOf(lng), cityCode, 
							pageIndex,PAGENUM);
					msg.obj = actionInfoList;
					break;
				}
				msg.arg1 = 0;
			} catch (MCException e) {
				msg.arg1 = e.getErrorCode();
				e.printStackTrace();
			}
			// Sent on success and on failure alike, so the handler can always stop the spinner and
			// restore the pull gesture.
			GetActionHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 功能描述：
	 * 跳转到ActionInfo Activity
	 * @param actionInfo
	 */
	private void intentToOtherProfileActivity(ActionInfo actionInfo) {
		Intent intent = new Intent(context, ActionInfoActivity.class);
		Bundle bundle = new Bundle();
		// Passes ActionInfoActivity both the whole serialized object and its id.
		bundle.putSerializable("ACTION_INFO_OBJ", actionInfo);
		bundle.putString("ACTION_INFO_ID", actionInfo.getActionId());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 功能描述：
	 * 触发刷新动作
	 */
	private void refresh() {
		mActionListView.startRefresh(true);
	}
	
	private class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_STATUS_CHANGE is registered, so every broadcast that reaches here starts
			// a refresh.
			if (intent.getAction().equals(ACTION_STATUS_CHANGE)) {
				refresh();
			} 
		}
	}
}
