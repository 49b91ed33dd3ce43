/*
 * Shows a pull-to-refresh list of flash dates and keeps it current. onCreate wires mediators and
 * views, starts a refresh on the list view and registers a receiver for two app broadcasts. Each
 * refresh or load-more runs GetActionThread, which reads the location and the gender and distance
 * filters, queries mActionMediator off the main thread and posts the result to GetActionHandler.
 * On the main thread, that handler passes the rows to updateActionList or shows an error toast.
 * mActionList and mActionListAdapter are the shared state that the receiver, the loader and the
 * handler all replace or extend.
 */
package com.daldania.xunle.view.gangging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlashDateListActivity extends AbstractActivity implements ExtendedListView.IXListViewListener{
	/**
	 * The receiver filter listens for these two actions; a status change restarts the refresh, and
	 * a publish-success broadcast must carry a serializable FlashDateInfo under the "obj" extra.
	 */
	public static final String FLASHDATE_STATUS_CHANGE = "FLASHDATE_STATUS_CHANGE";//状态改变
	public static final String FLASHDATE_PUBLISH_SUCC = "FLASHDATE_PUBLISH_SUCC";//发布约会成功
	public static final String INIT_OLDID = "0";
    public static final int REFRESH = 1;
    public static final int LOADING_MORE = 2;
	private PicUploader mPicUploader;	
	private Context context = this;
	private SettingMediator mSettingMediator;
	private UserMediator mUserMediator;
	private ExtendedListView mActionListView;
	private ActionMediator mActionMediator;
	private MapLocMediator mMapLocMediator;
	private List<FlashDateInfo> mActionList;
	private List<FlashDateInfo> mDataList;
	private FlashDateListAdapter mActionListAdapter;
	/**
	 * Set in onRefresh and cleared once a result or an error reaches GetActionHandler;
	 * setSpecialEffect checks it so a tap at the top does not start a second refresh while one is
	 * running.
	 */
	private boolean isRefesh = false;
   
	private	MyBroadCastReceiver broadCastReceiver;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
	 * whole life of the activity, not only while it is resumed.
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FLASHDATE_STATUS_CHANGE)) {
				refresh();
			}else if (intent.getAction().equals(FLASHDATE_PUBLISH_SUCC)){
				Bundle b = intent.getExtras();	
				FlashDateInfo ai = (FlashDateInfo) b.getSerializable("obj");
				if (mActionList == null) {
					mActionList = new ArrayList<FlashDateInfo>();
				}
				// The new date goes to index 0 so it shows first; the adapter is rebuilt rather
				// than notified, which also covers the case where the list was created just above
				// and no adapter existed yet.
				mActionList.add(0,ai);
				mActionListAdapter = new FlashDateListAdapter(context, mUserMediator, mActionList, mActionListView);
				mActionListView.setAdapter(mActionListAdapter);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_action_activity);
		initMediator();
		initView();
		initActionList();
		registerBroadReceiver();
	}
	
	private MyTimerTask mTimerTask = null;
	private Timer mTimer = null;
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			super.handleMessage(msg);
		}
	};
	
	private class MyTimerTask extends TimerTask 
	{
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The daemon timer fires at once and then every 2000 ms, posting what=0 to myHandler; the null
	 * check keeps a repeated onResume from starting a second timer.
	 */
	private void initTimer()
	{
		if (mTimer == null){
			mTimerTask = new MyTimerTask();
			mTimer = new Timer(true);
			mTimer.schedule(mTimerTask, 0, 2000);
		}
	}
	
	/**
	 * Called from onPause; both fields are nulled because a cancelled Timer cannot be scheduled
	 * again, so the next onResume must build a new one.
	 */
	private void unInitTimer()
	{
		if (mTimer != null){
			mTimerTask.cancel();
			mTimerTask = null;
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	private void initMediator(){
		mSettingMediator = (SettingMediator) mediatorManager.getMediator("SettingMediator");
		mUserMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		mActionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");	
		mMapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
	}
	
	/**
	 * Both pull gestures start disabled and are turned off again after each load. PicUploader
	 * reads mUserMediator and mMapLocMediator here, so initMediator must run first.
	 */
	private void initView(){
		mActionListView = (ExtendedListView) findViewById(R.id.actionListView);
		mActionListView.setXListViewListener(this);
		mActionListView.setPullRefreshEnable(false);
		mActionListView.setPullLoadEnable(false);
		mPicUploader = new PicUploader(this, mUserMediator.getUserId(), PicUploader.ImageTpye.HEADIMAGE, mMapLocMediator.getLocation());
	}
	
	private void initActionList(){
		mActionListView.startRefresh(true);		
	}
	
	/**
	 * A first tap while scrolled only jumps to row 0; a tap when already at the top starts a
	 * refresh unless one is in progress.
	 */
	public void setSpecialEffect(){
		if(mActionListView != null){
			int num = mActionListView.getFirstVisiblePosition();
			if(num != 0){
				mActionListView.setSelection(0);
			}
			else{			
				if(isRefesh == false){
					mActionListView.startRefresh(true);
				}			
			}
		}
	}
	
	/**
	 * REFRESH replaces the list and the adapter; LOADING_MORE appends to the current list, so 20
	 * rows plus a page of 10 give 30 rows in the same adapter.
	 */
	private void updateActionList(int what, List<FlashDateInfo> data){
		isRefesh = false;
		switch (what) {
		case REFRESH:
			mActionList = data;
			mActionListAdapter = new FlashDateListAdapter(context, mUserMediator, mActionList, mActionListView);
			mActionListView.setAdapter(mActionListAdapter);
			mActionListView.stopRefresh();
			break;
		case LOADING_MORE:
			// A load-more result that arrives before any list exists is handled as a refresh.
			if (mActionList == null || mActionListAdapter == null) {
				updateActionList(REFRESH, data);
				break;
			}
			mActionList.addAll(data);
			mActionListAdapter.notifyDataSetChanged();
			mActionListView.stopLoadMore();
			break;
		}
	}
	
	private void registerBroadReceiver(){
		broadCastReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FLASHDATE_STATUS_CHANGE);
		filter.addAction(FLASHDATE_PUBLISH_SUCC);
		// From Android 13, registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED keeps
		// other apps' broadcasts from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadCastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadCastReceiver, filter);
		}
	}
	
	private void unRegisterBroadReceiver(){
		unregisterReceiver(broadCastReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initTimer();
		if(mActionListAdapter != null){
			mActionListAdapter.setAsynLoadMode();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unInitTimer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadReceiver();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of the image picker started by PicUploader arrive here and must be forwarded for
		// the upload to proceed.
		mPicUploader.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRefresh() {
		isRefesh = true;
		// The defaults are 2 for gender and 1 for distance; GetActionThread reads the same keys
		// with the same defaults, so the shown refresh time and the query use one filter.
		int sex = mSettingMediator.getIntSetting(PrefKeys.flashdateFilterGenderKey, 2);
		int distance = mSettingMediator.getIntSetting(PrefKeys.flashdateFilterLocationKey, 1);
		Date refreshDate = mActionMediator.getActionGangTime(mUserMediator.getUserId(), sex, distance);
		mActionListView.setRefreshTime(DateUtil.formatTimeAgoOrDate(refreshDate));
		mActionListView.setPullRefreshEnable(false);
		startGetActionList(REFRESH);
	}
	
	@Override
	public void onLoadMore() {
		mActionListView.setPullLoadEnable(false);
		startGetActionList(LOADING_MORE);
	}
	
	private void startGetActionList(int type){
		GetActionThread actionListThread = new GetActionThread(type);
		actionListThread.start();		
	}
	private void refresh() {
		mActionListView.startRefresh(true);
	}
	/**
	 * msg.what carries the request type, so the handler knows whether to replace or append the
	 * rows.
	 */
	public class GetActionThread extends Thread {
		private int type;
		public GetActionThread(int type){
			this.type = type;
		}
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = type;
			try {
				LocationInfo locInfo = mMapLocMediator.getLocation();
				double latitude = 0;
				double longitude = 0;
				if (locInfo != null) {
					latitude = locInfo.getLatitude();
					longitude = locInfo.getLongitude();
				}
				int sex = mSettingMediator.getIntSetting(PrefKeys.flashdateFilterGenderKey, 2);
				int distance = mSettingMediator.getIntSetting(PrefKeys.flashdateFilterLocationKey, 1);
			switch (type) {
			case REFRESH:
				msg.obj = mActionMediator.listFlashDates(mUserMediator.getUserId(), String.valueOf(latitude), 
						String.valueOf(longitude), distance + "", sex + "", "");
				break;
			case LOADING_MORE:
				String oldid = "";
				// Paging passes the last row's getExtra() as oldid; with no rows loaded it stays
				// empty, the same as a refresh.
				if(mActionList != null && mActionList.size() > 0){
					oldid = mActionList.get(mActionList.size()-1).getExtra();
				}
				msg.obj = mActionMediator.listFlashDates(mUserMediator.getUserId(),  String.valueOf(latitude), 
						String.valueOf(longitude), distance + "", sex + "", oldid);
				break;
			default:
				break;
			}
				// arg1 0 marks success; on MCException it holds the error code, and msg.obj stays
				// null.
				msg.arg1 = 0;
			} catch (MCException e) {
				msg.arg1 = e.getErrorCode();
				e.printStackTrace();
			}
			GetActionHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so it runs there. After success or failure it
	 * stops the matching indicator, disables that gesture again and dismisses any progress dialog.
	 */
	Handler GetActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 0 ){
				updateActionList(msg.what, (List<FlashDateInfo>)msg.obj);
			} else {
				isRefesh = false;
				ToastUtils.showErrorToast(msg.arg1, context);
			}	
			// Any what other than REFRESH is treated as a load-more.
			if(REFRESH == msg.what){
				mActionListView.stopRefresh();
				mActionListView.setPullRefreshEnable(false);
			} else {
				mActionListView.stopLoadMore();
				mActionListView.setPullLoadEnable(false);
			}
			ProgressDialogHelper.dismissProgress();
		}
	};
}
