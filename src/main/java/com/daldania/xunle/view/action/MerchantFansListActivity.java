/*
 * Shows the fans of one merchant, whose id comes from the MERCHANT_ID extra, as a list that can be
 * pulled to refresh or to load more. onRefresh and onLoadMore set refreshType and the paging value
 * lastone_time, then submit GetNearByPeapleThread to the app thread pool. The thread calls
 * ActionMediator.listNearbyPeople with the current location, or fixed coordinates when there is
 * none. It posts either the list or an error code to GetNearByPeapleHandler. The handler replaces
 * the list on refresh, or appends only uids not yet in peopleSet on load-more. Tapping a row opens
 * OtherProfileActivity for that person's uid.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.location.LocationService;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MerchantFansListActivity extends AbstractActivity implements LocationService.LocationCallback,ExtendedListView.IXListViewListener {
	private final String TAG = "LocationActivity";
	private ExtendedListView personListview;
	private List<NearbyPeaple> peapleList;
	public boolean isRefesh = false;
	private MerchantFansListAdapter fansListAdapter;
	private MapLocMediator mapLocMediator;
	private ActionMediator actionMediator;
	private Context context = this;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	/**
	 * Set before each fetch and read only when the reply arrives, so it decides whether the reply
	 * replaces or extends the list.
	 */
	private int refreshType = REFRESH;
	/**
	 * Page size, sent as the string "20" with each request.
	 */
	private static final int pageCapacity = 20;
	/**
	 * Empty on refresh; on load-more it holds the last shown person's getSignature2 value and is
	 * sent as the paging argument.
	 */
	private String lastone_time = "";
	public static final String MERCHANT_ID = "MERCHANT_ID";
	public String business_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the extra is absent, and that null is passed on to every
        // request.
        business_id = this.getIntent().getStringExtra(MERCHANT_ID);
        setContentView(R.layout.merchant_fans_activity);
        // The mediators and the list view must exist before initNearbyList starts the first
        // refresh.
        initMediator();
		initView();
		initValues();
		initNearbyList();
	
    }
	
	private void initMediator(){
		mapLocMediator = (MapLocMediator)MediatorManager.getInstance().getMediator("MapLocMediator");
		actionMediator = (ActionMediator)MediatorManager.getInstance().getMediator("ActionMediator");
	}

	//设置下拉刷新动画
	public void setSpecialEffect() {
		if(this.personListview != null){
			if(this.personListview.getFirstVisiblePosition()!=0){
				this.personListview.setSelection(0);
			}else{
				if(isRefesh == false){
					if(DistanceUtils.isNetworkAvailable(this.context)){
						this.personListview.startRefresh(true);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(fansListAdapter != null){
			// Rebinds the image loader to this list each time the screen returns.
			fansListAdapter.setAsynLoadMode();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView(){
		personListview = (ExtendedListView)findViewById(R.id.fanslistview);
		personListview.setXListViewListener(this);
		personListview.setPullRefreshEnable(true);
		personListview.setPullLoadEnable(true);
		personListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The bounds check keeps a tap on a position beyond the loaded people from reading
				// past the list.
				if(peapleList != null && peapleList.size() > position){
					Intent intent = new Intent(context,OtherProfileActivity.class);
					intent.putExtra("o_uid", peapleList.get(position).getUid());
					context.startActivity(intent);
				}
			}
		});
	}
	
	private void initValues(){
		
	}
	//加载数据
	private void initNearbyList(){
		// The dialog stays up until GetNearByPeapleHandler dismisses it, on success or on error.
		ProgressDialogHelper.showProgress("加载中...",this);
		this.personListview.startRefresh(true);
	}
	
	//取得最新的附近的人
	private void startGetGetNearByPeaple(){
		GetNearByPeapleThread getNearByPeapleThread = new GetNearByPeapleThread();
		MainApplication.getThreadPool().submit(getNearByPeapleThread);
	}
	
	/**
	 * Uids of the people now shown; refresh rebuilds it and load-more grows it, so it is the
	 * reference for deduplication.
	 */
	private Set<String> peopleSet = new HashSet<String>();
	//去除重复的数据
	private void removeCommData(List<NearbyPeaple> peapleList2) {
		if(peapleList2 != null && peapleList2.size() != 0){
			if(peapleList == null){
				peapleList = new ArrayList<NearbyPeaple>();
			}
			for(NearbyPeaple peaple : peapleList2){
				if(peopleSet.add(peaple.getUid())){
					peapleList.add(peaple);
				}
			}
		}
	}
	private void updateGetNearByPeaple(List<NearbyPeaple> peapleList2) {
		isRefesh = false;
		// On refresh a null reply keeps the previous list, and the adapter is still rebuilt on it.
		// Only a null list with no earlier data clears the adapter.
		if(refreshType == REFRESH){
			if(peapleList2 != null){
				peapleList = peapleList2;
				initPeopleSet(peapleList);
			}
			if(peapleList != null){
				fansListAdapter = new MerchantFansListAdapter(MerchantFansListActivity.this,peapleList,personListview);
				personListview.setAdapter(fansListAdapter);
			}else{
				personListview.setAdapter(null);
			}
			personListview.stopRefresh();
			personListview.setPullRefreshEnable(true);
			personListview.setPullLoadEnable(true);
		}else if(refreshType == LOADMORE){
			// New people are appended to the same list object the adapter holds, so
			// notifyDataSetChanged is enough to show them.
			if(peapleList != null && peapleList2 != null){
				removeCommData(peapleList2);
				fansListAdapter.notifyDataSetChanged();
			}
			
			// Re-enables load-more, which onLoadMore turned off to prevent overlapping requests.
			personListview.stopLoadMore();
			personListview.setPullLoadEnable(true);
		}
	}
	
	private void initPeopleSet(List<NearbyPeaple> peapleList){
		if(peapleList != null && peapleList.size() != 0){
			peopleSet.clear();
			for(NearbyPeaple peaple : peapleList){
				peopleSet.add(peaple.getUid());
			}
		}
	}
	
	/**
	 * Created on the activity's thread, so results from the pool thread are applied there. what 0
	 * carries the list in obj; any other value is an MCException error code.
	 */
	Handler GetNearByPeapleHandler = new Handler() {  
        public void handleMessage(android.os.Message msg) {
            if(msg.what == 0){
            	updateGetNearByPeaple((List<NearbyPeaple>)msg.obj);
            }else{
            	ToastUtils.showErrorToast(msg.what, MerchantFansListActivity.this);
            	isRefesh = false;
            	if(refreshType == REFRESH){
            		personListview.stopRefresh();
            	}else{
            		personListview.stopLoadMore();
            	}
            	// After an error both pull directions are re-enabled so the user can try again.
            	personListview.setPullRefreshEnable(true);
            	personListview.setPullLoadEnable(true);
            }
            ProgressDialogHelper.dismissProgress();
        };
    };
    
	@Override
	public void onLocationGetCallBack(boolean success, LocationInfo location) {
		// On the first successful fix it refreshes and stops listening, so later fixes do not
		// trigger further refreshes.
		if(success){
			personListview.startRefresh(true);
			mapLocMediator.removeLocationListener(this);
		}
	}
	//取得数据
    public class GetNearByPeapleThread extends Thread {  
		@Override
		public void run() {
			Message msg = GetNearByPeapleHandler.obtainMessage();
			// Reads the shared fields refreshType-independent values (business_id, lastone_time)
			// at run time, on a pool thread.
			LocationInfo location = mapLocMediator.getLocation();
			try {
				if(location != null){
					msg.obj = actionMediator.listNearbyPeople(business_id,lastone_time,String.valueOf(pageCapacity),String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
				}else{
					// Without a location, fixed latitude and longitude strings are sent instead.
					msg.obj = actionMediator.listNearbyPeople(business_id,lastone_time,String.valueOf(pageCapacity),"46.0","116.0");
				}
				msg.what = 0;
			} catch (MCException e) {
				msg.what = e.getErrorCode();
				e.printStackTrace();
			}
			// Sent whether the call succeeded or failed, so the handler always stops the spinner
			// and dismisses the progress dialog.
			GetNearByPeapleHandler.sendMessage(msg);
		}
    }

	@Override
	public void onRefresh() {
		// Both pull directions are disabled until the handler answers, so a second request cannot
		// start meanwhile.
		isRefesh = true;
		lastone_time = "";
		refreshType = REFRESH;
		personListview.setPullRefreshEnable(false);
		personListview.setPullLoadEnable(false);
		startGetGetNearByPeaple();
	}

	@Override
	public void onLoadMore() {
		refreshType = LOADMORE;
		if(peapleList != null && peapleList.size() > 0){
			// Uses the last shown person, so each load-more continues from the end of the current
			// list.
			lastone_time = peapleList.get(peapleList.size()-1).getSignature2();
		}else{
			lastone_time = "";
		}
		personListview.setPullLoadEnable(false);
		startGetGetNearByPeaple();
	}

	public void onClickBack(View view){
		this.finish();
	}
	
}
