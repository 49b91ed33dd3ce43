/*
 * Shows nearby people in a two-column pull-to-refresh list, filtered by the gender and status
 * settings shared with NearbyMainActivity. onCreate first shows the list from
 * nearByMediator.listNearbyUsers, then starts a refresh. onRefresh and onLoadMore set begin,
 * refreshType and the exclude list; a pool task then fetches the page, uploads the location when
 * online and passes the result to a Handler. updateGetNearByPeaple either replaces the list or
 * appends unseen uids, regroups people in pairs for the adapter and re-enables the pull that
 * started the request. A location fix, a PERSON_STATUS_CHANGE broadcast or setSpecialEffect can
 * each start a refresh.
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

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.location.LocationService;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.NearbyMediator;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.nearby.TwoNearbyPeaple;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.location.GaodeMapActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 附近的人
 */
public class NearbyPersonActivity extends AbstractActivity implements LocationService.LocationCallback, ExtendedListView.IXListViewListener{

	private final String TAG="LocationActivity";

	private Context context=NearbyPersonActivity.this;

	private ExtendedListView personListview;//listview控件

	private NearbyMediator nearByMediator;//附近的人

	private NearbyPersonListAdapter nearByPeapleAdapter;

	private List<NearbyPeaple> peapleList;//总的peaplelist数据（主页面带的展示参数）

	private List<TwoNearbyPeaple> twoPeapleList=null;//组装两个peaple的list（listview的展示数据）

	private int begin;//查询开始条数，刷新为0，加载更多为当前list的总条数

	private int refreshType=REFRESH;//刷新方式(刷新则为刷新当前list，加载更多则直接将返回数据加入到当前list中)

	private final static int REFRESH = 1; //刷新

	private final static int LOADMORE = 2;//加载更多

	/**
	 * Comma-separated uids passed to searchNearby; onRefresh or getExcludeId must set it before a
	 * fetch, because run() calls toString on it whenever a location exists.
	 */
	private StringBuffer excludeuid = null;//排除重复的数据

	private MapLocMediator mapLocMediator;//地图定位

	private SettingMediator settingMediator;//设置
	
	private UserMediator userMediator;
	
	/**
	 * True from onRefresh until updateGetNearByPeaple runs; setSpecialEffect checks it so it does
	 * not start a second refresh.
	 */
	public boolean isRefesh=false;
	
	private MyBroadCastReceiver broadCastReceiver;

	/**
	 * Action sent by NearbyMainActivity after the person filter changes.
	 */
	public final static String PERSON_STATUS_CHANGE="PERSON_STATUS_CHANGE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_person_activity);
		// Mediators are looked up first, because initNearbyList needs the settings, nearby and
		// user mediators as well as the list view from initView.
		initMediator();
		initView();
		initNearbyList();
		registerBroadReceiver();
		// onLocationGetCallBack removes this listener after the first successful fix.
		mapLocMediator.addLocationListener(this);
	}

	private void initMediator() {
		mapLocMediator=(MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
		nearByMediator=(NearbyMediator) MediatorManager.getInstance().getMediator("NearByMediator");
		// These two use the mediatorManager inherited from AbstractActivity; the first two use the
		// global instance.
		userMediator=(UserMediator) mediatorManager.getMediator("UserMediator");
		settingMediator=(SettingMediator) mediatorManager.getMediator("SettingMediator");
	}
    
    public void setSpecialEffect(){
    	if (personListview!=null) {
    	// A call on a scrolled list only jumps to the top; a call with the list already at the top
    	// starts a refresh, unless one is running or there is no network.
    	if (personListview.getFirstVisiblePosition()!=0) {
			personListview.setSelection(0);
		}else {
			if (!isRefesh && DistanceUtils.isNetworkAvailable(context)) {
				personListview.startRefresh(true);
			}
		}
		}
    }

	@Override
	protected  void onResume() {
		super.onResume();
		// After a login the list is rebuilt, as in onCreate.
		if(userMediator.consumeLoginFlag()){
			this.initNearbyList();
		}
		if (nearByPeapleAdapter!=null) {
			nearByPeapleAdapter.setAsynLoadMode();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		unRegisterBroadReceiver();
		mapLocMediator.removeLocationListener(this);
	}
	
	private void initView(){
		personListview=(ExtendedListView) findViewById(R.id.personListView);
		personListview.setXListViewListener(this);
		//开启上拉加载和下拉刷新
		personListview.setPullRefreshEnable(true);
		personListview.setPullLoadEnable(true);
	}

	/**
	 * 初始化附近的人
	 */
	private void initNearbyList() {
		List<NearbyPeaple> list=null;
		try {
		    int gender = this.settingMediator.getIntSetting(PrefKeys.personFilterGenderKey, 2);
		    int status = this.settingMediator.getIntSetting(PrefKeys.personFilterStatusKey, 1);
			list = nearByMediator.listNearbyUsers(userMediator.getUserId(),gender,status);
		} catch (MCException e1) {
			e1.printStackTrace();
		}
		if (list!=null && list.size()>0) {
			updateGetNearByPeaple(list);
		}
		// Starts a refresh whether or not local data was shown, so that fetched data can replace
		// it.
		personListview.startRefresh(true);
	}

	/**
	 * 点击打开地图模式
	 * @param view
	 */
	public void onMapClick(View view){
		// Without a network the map is not opened and nothing is shown.
		if(DistanceUtils.isNetworkAvailable(context)){
			Intent intent=new Intent(this,GaodeMapActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 开始进行查询操作
	 */
	private void startGetGetNearByPeaple(){
		//查询当前附近用户
		// 异步获取附近用户
		GetNearByPeapleThread t = new GetNearByPeapleThread();
		// Submitted to the pool as a Runnable, so run() executes on a pool thread; the Thread
		// object itself is never started.
		MainApplication.getThreadPool().submit(t);
	}

	public class GetNearByPeapleThread extends Thread {
		@Override
		public void run() {
			// 获取附近用户信息
			Message msg = GetNearByPeapleHandler.obtainMessage();
			// The filters are read again here, so each fetch uses the values saved at that moment.
			LocationInfo location = mapLocMediator.getLocation();
			int gender = settingMediator.getIntSetting(PrefKeys.personFilterGenderKey, 2);
			int status = settingMediator.getIntSetting(PrefKeys.personFilterStatusKey, 1);
			try {
				//如果不是离线状态则，上传位置信息
				if (!userMediator.isOffline()&&location!=null) {
					// The address is the province followed by the city with no separator, and null
					// parts are skipped; a location with only a province gives just the province.
					StringBuffer address = new StringBuffer();
					if (location.getProvince() != null) {
						address.append(location.getProvince());
					}

					if (location.getCity() != null) {
						address.append(location.getCity());
					}
					userMediator.uploadLocation(location.getLatitude(), location.getLongitude(), address.toString());
				}
				// With no location, msg.obj stays null but what is still 0, so the handler treats
				// it as a success with a null list.
				if (location!=null) {
					msg.obj = nearByMediator.searchNearby(userMediator.getUserId(), location.getLatitude(),
							location.getLongitude(), gender, status, begin, excludeuid.toString());
					DebugLog.logDebug(TAG, "begin:"+begin);
					DebugLog.logDebug(TAG, "exculid:"+excludeuid.toString());
					DebugLog.logDebug(TAG, "set:"+String.valueOf(peopleSet));
				}
				msg.what = 0;
			} catch (MCException e) {
				// Failures carry the exception's error code in what, and the handler shows that
				// code as a toast.
				msg.what = e.getErrorCode();
				e.printStackTrace();
			}
			GetNearByPeapleHandler.sendMessage(msg);
		}
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, and
	 * the list and adapter changes run there.
	 */
	Handler GetNearByPeapleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			if (msg.what == 0) {
				updateGetNearByPeaple((List<NearbyPeaple>) msg.obj);
			}
			else {
				// 提示错误信息
				ToastUtils.showErrorToast(msg.what, NearbyPersonActivity.this);
				// On an error the local list is shown instead; an empty one is turned into null,
				// so a refresh keeps the current data.
				List<NearbyPeaple> list=null;
				try {
				    
				    int gender = NearbyPersonActivity.this.settingMediator.getIntSetting(PrefKeys.personFilterGenderKey, 2);
                    int status = NearbyPersonActivity.this.settingMediator.getIntSetting(PrefKeys.personFilterStatusKey, 1);
    			    
					list =  nearByMediator.listNearbyUsers(userMediator.getUserId(),gender,status);
				} catch (MCException e) {
					e.printStackTrace();
				}
				updateGetNearByPeaple(list != null && list.size() > 0 ? list : null);
			}
			// The progress dialog is dismissed for both outcomes.
			ProgressDialogHelper.dismissProgress();
		}
	};
	
	/**
	 * 去除重复的数据
	 * @param newList
	 */
	private void removeCommData(List<NearbyPeaple> newList){
		if(newList == null || newList.size() == 0){
			return;
		}
		if(peapleList == null){
			this.peapleList = new ArrayList<NearbyPeaple>();
		}
		boolean isAdd;
		for(NearbyPeaple np:newList){
			// Set.add returns false for a uid already present, so only unseen people are appended;
			// with set {a,b} and new [b,c], only c is appended.
			isAdd = peopleSet.add(np.getUid());
			if(isAdd){
				this.peapleList.add(np);
			}
		}
	}

	private void registerBroadReceiver() {
	        broadCastReceiver = new MyBroadCastReceiver();
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(PERSON_STATUS_CHANGE);
	        // Registered in onCreate and unregistered in onDestroy.
	        registerReceiver(broadCastReceiver, intentFilter);
	}
	
	private void unRegisterBroadReceiver() {
	    unregisterReceiver(broadCastReceiver);
	}
	
	/**
	 * Uids currently in peapleList; initPeopleSet rebuilds it on refresh and removeCommData
	 * extends it on load more.
	 */
	private Set<String> peopleSet=new HashSet<String>();
	/**
	 * 更新获取附近人数据
	 * @param list 新取得数据（刷新）/ 追加数据（加载更多）
	 */
	private void updateGetNearByPeaple(List<NearbyPeaple> list){
		isRefesh=false;
		// A refresh with a null list keeps the previous peapleList and set; an empty list replaces
		// peapleList but leaves the set untouched, since initPeopleSet returns early.
		if( refreshType == REFRESH){
			//下拉刷新
			//赋值为新的数据
			if (list!=null) {
				this.peapleList=list;	
				initPeopleSet(peapleList);
			}
		}else if(refreshType == LOADMORE){
			//加载更多,追加数据
			if( this.peapleList != null && list != null){
				removeCommData(list);
				this.twoPeapleList=getTwoNearbyPeapleList(this.peapleList);
				this.nearByPeapleAdapter.setListView(this.twoPeapleList);
				this.nearByPeapleAdapter.notifyDataSetChanged();
			}
		}
		
		if( refreshType == REFRESH){
			//下拉刷新
			if(this.peapleList != null){
				this.twoPeapleList=getTwoNearbyPeapleList(this.peapleList);
				// A refresh builds a new adapter rather than updating the old one; with no data at
				// all the adapter is cleared.
				this.nearByPeapleAdapter = new NearbyPersonListAdapter(NearbyPersonActivity.this, userMediator, this.twoPeapleList,personListview);
				this.personListview.setAdapter(this.nearByPeapleAdapter);
			}else{
				this.personListview.setAdapter(null);
			}
			// Re-enables the pull that onRefresh disabled, so the next request can start.
			personListview.stopRefresh();
			personListview.setPullRefreshEnable(true);
		}else{
			//加载更多
			personListview.stopLoadMore();
			// Re-enables the load-more pull that onLoadMore turned off.
			personListview.setPullLoadEnable(true);
		}
	}
	
	private void initPeopleSet(List<NearbyPeaple> list){
		// Null or empty input leaves the existing set as it is instead of clearing it.
		if(list == null || list.size() == 0){
			return ;
		}
		peopleSet.clear();
		for(NearbyPeaple np:list){
			peopleSet.add(np.getUid());
		}
	}
	
	private List<TwoNearbyPeaple> getTwoNearbyPeapleList(List<NearbyPeaple> list){
		ArrayList<TwoNearbyPeaple> rs=new ArrayList<TwoNearbyPeaple>();
		TwoNearbyPeaple m=null;
		for(int i=0;i<list.size();i++){
			// Each even index opens a new pair with that person first, and the next odd index
			// fills the second slot and adds the pair; five people give [0,1], [2,3], [4,null].
			if(i%2==0){
				m=new TwoNearbyPeaple();
			}
			//奇数
			if(i%2==0){
				m.setFirst(list.get(i));
				//最后一条数据
				if(i==list.size()-1){
					//向第二个人赋予一个null
					m.setSecond((NearbyPeaple) null);
					rs.add(m);
				}
			}else
			{
				m.setSecond(list.get(i));
				rs.add(m);
			}
		}
		return rs;
	}

	@Override
	public void onLocationGetCallBack(boolean isSuccess, LocationInfo lastLocationInfo) {
		// Only a successful fix triggers a search; the listener is then removed, so later fixes do
		// not refresh again.
		if(isSuccess){
			//进行搜索
			personListview.startRefresh(true);
			mapLocMediator.removeLocationListener(this);
		}
	}
	
	// -------------------  刷新   -------------------------
	@Override
	public void onRefresh() {
		// A refresh starts from offset 0 and excludes only the user's own id.
		isRefesh=true;
		refreshType = REFRESH;
		begin = 0;
		excludeuid = new StringBuffer(userMediator.getUserId());
		//更新刷新时间
		int gender = settingMediator.getIntSetting(PrefKeys.personFilterGenderKey, 2);
		int status = settingMediator.getIntSetting(PrefKeys.personFilterStatusKey, 1);
		// The refresh-time label shows the time nearByMediator returns for this user and filter.
		Date date = nearByMediator.getLastNearbyTime(userMediator.getUserId(),gender,status);
		personListview.setRefreshTime(DateUtil.formatTimeAgoOrDate(date));
		// Disabled until updateGetNearByPeaple re-enables it, which blocks a second pull while
		// this one runs.
		personListview.setPullRefreshEnable(false);
		startGetGetNearByPeaple();
	}
	
	@Override
	public void onLoadMore() {
		// Without a network the footer is stopped at once and no request is made; refreshType is
		// left unchanged.
		if(!DistanceUtils.isNetworkAvailable(context)){
			ProgressDialogHelper.dismissProgress();
			personListview.stopLoadMore();
		}else{
			refreshType = LOADMORE;
			// The offset is the number of people already held, e.g. 50 when 50 are listed.
			begin = this.peapleList == null ? 0 : this.peapleList.size();
			getExcludeId();
			personListview.setPullLoadEnable(false);
			startGetGetNearByPeaple();
		}
	}
	
	private void getExcludeId(){
		// Before any list exists, offline mode excludes nobody and online mode excludes only the
		// user's own id.
		if(this.peapleList == null){
			//未初始化直接过滤自身
			//查询离线不过滤自身，直接排除自身
			if (userMediator.isOffline()) {
				//代表离线
				   excludeuid = new StringBuffer("");
			}else {
			excludeuid = new StringBuffer(userMediator.getUserId());
			}
		}else if(this.peapleList.size() <= 40){
			excludeuid = new StringBuffer();
			for(int i=0;i<this.peapleList.size();i++){
				excludeuid.append(this.peapleList.get(i).getUid());
				if(i != this.peapleList.size() - 1){
					excludeuid.append(",");
				}
			}
		}else{
			//只排除最后40条数据
			excludeuid = new StringBuffer();
			for(int i=0;i<40;i++){
				excludeuid.append(this.peapleList.get(this.peapleList.size() - i - 1).getUid());
				if(i != 39){
					excludeuid.append(",");
				}
			}
		}
	}
	
	private class MyBroadCastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Starts the list refresh; the new filter is picked up because onRefresh and the fetch
	        // task read the settings each time.
	        if (intent.getAction().equals(PERSON_STATUS_CHANGE)) {
	            refresh();
	        }
	    }
	}
	
	private void refresh() {
	   personListview.startRefresh(true);
    }

}
