/*
 * Shows the participant list of one action, identified by the ACTION_ID, PUBLISH_UID and
 * BUSINESSNAME intent extras, plus a header about that action. onResume shows a progress dialog
 * and starts a refresh on the list; onRefresh, the list's refresh callback, submits
 * GetManageListThread to the application thread pool. The worker calls the action mediator with
 * the current user's uid and posts the result or error code to GetDiscussListHandler. On the main
 * thread, the handler fills the header (bindData), rebuilds the adapter (updateManageList) and
 * dismisses the dialog. isRefesh, refreshType, manageList and manageSet are the state shared
 * between these steps.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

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
import com.daldania.xunle.model.ActionNumberInfo;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionNumberListActivity extends AbstractActivity implements LocationService.LocationCallback, ExtendedListView.IXListViewListener{
	
	private final String TAG = "ActionNumberListActivity";
	
	private Context context   = this;
	
	private ActionNumberListAdapter manageListAdapter; 
	
	private TextView item_title_textview;
	private TextView item_postion_textview;
	private TextView item_time_textview1,item_time_textview2;
	private TextView item_cate_textview;
	private TextView beanTypeTextView;
	
	private ExtendedListView manageListview;
	
	/**
	 * Last ActionNumberInfo received from the server; bindData reads the header fields from it and
	 * the handler replaces it on each successful fetch.
	 */
	public ActionNumberInfo number_info;
	
	private List<ActionPartInfo> manageList;
	private UserMediator userMediator;
	private MapLocMediator mapLocMediator;
	private ActionMediator actionMediator;
	
	
	
	private static final int REFRESH  = 1;
	
	private static final int LOADMORE = 2;
	
	/**
	 * Chooses how updateManageList merges a result: REFRESH replaces the list, LOADMORE appends
	 * new entries.
	 */
	private int refreshType      = REFRESH;
	
	/**
	 * True from onRefresh until a result or error arrives; setSpecialEffect reads it so it does
	 * not start a second refresh while one is running.
	 */
	public boolean  isRefesh     = false;
	
	public String action_id  = "";
	public String publish_uid  = "";
	public String businessname = "";
	
	
	public static final String ACTION_ID  = "ACTION_ID";
	public static final String PUBLISH_UID = "PUBLISH_UID";
	public static final String BUSINESSNAME = "BUSINESSNAME";
	/**
	 * 活动参与人id集合
	 */
	private Set<String> manageSet = new HashSet<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Intent intent    = getIntent();
		 // Any of these extras may be null if the caller did not set them, which replaces the ""
		 // defaults.
		 action_id    = intent.getStringExtra(ACTION_ID);
		 publish_uid  = intent.getStringExtra(PUBLISH_UID);
		 businessname = intent.getStringExtra(BUSINESSNAME);
		 // The layout must be set before initView, because findViewById searches the inflated
		 // layout.
		 setContentView(R.layout.action_number_list_activity);
         initMediator();
		 initView();
		 initValues();
	}
	
	private void initMediator() {
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
        actionMediator  = (ActionMediator) MediatorManager.getInstance().getMediator("ActionMediator");
	}

	/**
	 * Acts in two taps: if the list is scrolled down it only jumps to the top; once at the top, a
	 * further call starts a refresh, but only when none is running and the network is available.
	 */
	public void setSpecialEffect(){
		// 是否刷新
		if(manageListview != null) {
			if (manageListview.getFirstVisiblePosition()!= 0) {
				manageListview.setSelection(0);// 滚到第一行
			} else {
				if (isRefesh == false) {
					if (DistanceUtils.isNetworkAvailable(context)) {
						manageListview.startRefresh(true);
					}
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
    	// Runs on every resume, so returning from a profile, chat or appeal screen reloads the
    	// list from the server.
    	initActionPartManageList();
    	if(manageListAdapter != null){
    		manageListAdapter.setAsynLoadMode();
    	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		item_title_textview = (TextView) findViewById(R.id.action_info_item_title_textview);
		item_postion_textview = (TextView) findViewById(R.id.action_info_item_postion_textview);
		item_time_textview1 = (TextView) findViewById(R.id.action_info_item_time_textview1);
		item_time_textview2 = (TextView) findViewById(R.id.action_info_item_time_textview2);
		item_cate_textview = (TextView) findViewById(R.id.action_info_item_cate_textview);
		beanTypeTextView = (TextView) findViewById(R.id.beanTypeTextView);
		
		
		manageListview = (ExtendedListView) findViewById(R.id.managelistview);
		manageListview.setXListViewListener(this);
		manageListview.setPullRefreshEnable(false);
		manageListview.setPullLoadEnable(false);

	}

	private void initValues() {
		
	}
	
	
	private void initActionPartManageList(){
		// The dialog stays open until GetDiscussListHandler dismisses it, on both success and
		// error.
		ProgressDialogHelper.showProgress("加载中...", this);
		manageListview.startRefresh(true);
	}
	
	/**
	 * 开始从服务器端获取活动参与人列表
	 */
    private void startGetDiscussList(){
        // It extends Thread but is only used as a Runnable, so run() executes on a pool thread and
        // no new thread is started.
        GetManageListThread manageThread = new GetManageListThread();
        MainApplication.getThreadPool().submit(manageThread);
    }
	
	/***
	 * 异步获取活动参与人列表
	 */
	public class GetManageListThread extends Thread{
		@Override
		public void run() {
			Message msg = GetDiscussListHandler.obtainMessage();
			try {
				// what = 0 marks success and obj carries the ActionNumberInfo; any other value is
				// the MCException error code that the handler passes to ToastUtils.
				msg.obj = actionMediator.getActionNumbers(userMediator.getCurrentUser().getUid(), action_id);
				msg.what = 0;
			} catch (MCException e) {
				msg.what = e.getErrorCode();
				e.printStackTrace();
			}
			GetDiscussListHandler.sendMessage(msg);
		}
	}
	
	// 网络链接回调
	Handler GetDiscussListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
            	number_info = (ActionNumberInfo) msg.obj;
            	bindData();
            	updateManageList(number_info.getPartList());
            }else{
                ToastUtils.showErrorToast(msg.what, ActionNumberListActivity.this);
                // Only the error path resets these flags here; on success, updateManageList resets
                // them.
                isRefesh = false;
                manageListview.stopRefresh();
            }
            ProgressDialogHelper.dismissProgress();
        }
	};
	
	/**
	 * Appends only entries whose part id is new to manageSet, because HashSet.add returns false
	 * for duplicates. For example, with set {a, b} and input [b, c], only c is appended.
	 */
	private void removeCommData(List<ActionPartInfo> commentList){
        if(commentList != null && commentList.size() != 0){
            if(manageList == null){
            	manageList = new ArrayList<ActionPartInfo>();
            }
            for (ActionPartInfo commentInfo : commentList) {
            	if(manageSet.add(commentInfo.getPartId())){
            		manageList.add(commentInfo);
            	}
			}
        }
	}
	/**
	 * 更新页面数据
	 */
	private void bindData(){
		if(number_info != null){
			item_title_textview.setText(getString(R.string.action_number_title)+number_info.getName());
			String costType = "";
			String typeType = "";
			
			// The switches below use these getters as they stand: the activity type comes from
			// getTotalCount and the cost type from getFreeCount.
			int CostType = number_info.getTotalCount();
			//活动费用类型
			switch (number_info.getFreeCount()) {
			case 1:
				costType = getString(R.string.action_cost_type_me);
				break;
			case 2:
				costType = getString(R.string.action_cost_type_other);
				break;
			case 3:
				costType = getString(R.string.action_cost_type_aa);
				break;
			case 4:
				costType = getString(R.string.action_cost_type_mana);
				break;
			// Any cost value other than 1–4 falls back to the same text as 1.
			default:
				costType = getString(R.string.action_cost_type_me);
				break;
			}
			
			//活动类型：1-约会,2-派对
			switch (CostType) {
			case 1:
				typeType = getString(R.string.action_type_date);
				break;
			case 2:
				typeType = getString(R.string.action_type_party);
				break;
			default:
				typeType = getString(R.string.action_type_date);
				break;
			}
			
			item_cate_textview.setText(getString(R.string.action_number_type)+typeType+","+costType);
			
			//红豆设置类型：0不设置，1领取，2发放
			int beanType = number_info.getPaidCount();
			int beanNum = number_info.getMaxCount();
			switch (beanType) {
			case 0://不设置
				beanTypeTextView.setVisibility(View.GONE);
				break;
			case 1://领取
				beanTypeTextView.setVisibility(View.VISIBLE);
				// For example, paid count 1 and max count 5 give the "get" string, then 5, then
				// the "bean" string.
				beanTypeTextView.setText(context.getString(R.string.common_get)+beanNum+context.getString(R.string.common_bean));
				break;
			case 2://发放
				beanTypeTextView.setVisibility(View.VISIBLE);
				beanTypeTextView.setText(context.getString(R.string.common_send)+beanNum+context.getString(R.string.common_bean));
				break;
			default:
				beanTypeTextView.setVisibility(View.GONE);
				break;
			}
			
	    	try{
	    		// Both values are strings holding seconds; "1500" becomes 1500000 ms. A null or
	    		// non-numeric string throws NumberFormatException, which the catch turns into two
	    		// empty time lines.
	    		Long timeFrom = Long.valueOf(number_info.getImageUrl())*1000;// 秒转毫秒
	    		Long timeTo = Long.valueOf(number_info.getDescription())*1000;// 秒转毫秒
	    		
	    		item_time_textview1.setText("开始: "+DateUtil.formatChineseDate(timeFrom)+"("+DateUtil.formatChineseWeekday(timeFrom)+")"+DateUtil.formatTimeHourMinute(timeFrom));
	    		item_time_textview2.setText("结束: "+DateUtil.formatChineseDate(timeTo)+"("+DateUtil.formatChineseWeekday(timeTo)+")"+DateUtil.formatTimeHourMinute(timeTo));
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		item_time_textview1.setText("");
	    		item_time_textview2.setText("");
	    	}
	    	
			item_postion_textview.setText(getString(R.string.action_number_location)+businessname);
		}
	}
	
	/**
	 * 更新页面数据
	 */
	private void updateManageList(List<ActionPartInfo> mList){
		
		isRefesh = false;
        
        // On REFRESH, a null mList keeps any list from an earlier refresh, and a new adapter is
        // still built over it. The list view's adapter is cleared only when there has never been
        // data.
        if(refreshType == REFRESH){
            
            if(mList != null){
            	manageList = mList;
            	initPeopleSet(manageList);
            }
            if(manageList != null){
            	manageListAdapter = new ActionNumberListAdapter(this, userMediator.getCurrentUser().getUid(),publish_uid, action_id, manageList, manageListview);
            	manageListview.setAdapter(manageListAdapter);
            }else{// 没数据
            	manageListview.setAdapter(null);
            }
            manageListview.stopRefresh();
            // Pull-to-refresh stays disabled after each result; refreshes are started in code
            // through startRefresh.
            manageListview.setPullRefreshEnable(false);
        }else if(refreshType == LOADMORE){
        	if(manageList != null  && mList != null){
        		removeCommData(mList);
        		manageListAdapter.notifyDataSetChanged();
            }
            manageListview.stopLoadMore();
            manageListview.setPullLoadEnable(false);
        }
	}
	
	
	/**
	 * 初始化活动参与人集合
	 */
	private void initPeopleSet(List<ActionPartInfo> manageList) {
		// A null or empty list returns before clear(), so the set keeps its previous entries.
		if(manageList == null || manageList.size() == 0){
			 return;
		}
        manageSet.clear(); 
        for(ActionPartInfo commentInfo : manageList){
            manageSet.add(commentInfo.getPartName());
        }
	}
	
	
	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onRefresh() {
		isRefesh = true;
		refreshType = REFRESH;
		manageListview.setPullRefreshEnable(false);
		manageListview.setPullLoadEnable(false);
		startGetDiscussList();
	}



	@Override
	public void onLocationGetCallBack(boolean isSuccess,
			LocationInfo locationInfo) {
		if(isSuccess){
			manageListview.startRefresh(true);
			// The listener is removed only after a successful fix, so one success triggers one
			// refresh; failures keep it registered for the next callback.
			mapLocMediator.removeLocationListener(this);
		}
	}
	
	public void onClickBack(View view){
		finish();
	}

}
