/*
 * Shows a merchant list in one of three modes chosen by intent extras: nearby merchants, merchants
 * the user follows, or merchants another user follows. On create, and on resume after a login, the
 * list is first filled by a direct mediator call and then a pull refresh is started. onRefresh and
 * onLoadMore set refreshType and page, then submit GetNearByPeapleThread to the app thread pool.
 * The worker reads the location, uploads it when online, fetches one page and posts it to
 * GetNearByPeapleHandler on the main thread. updateGetNearByPeaple then replaces or appends to
 * merchantDataList, with peopleSet dropping ids already shown.
 */
package com.daldania.xunle.view.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.location.LocationService;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.MapLocation;
import com.daldania.xunle.model.MerchantInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.location.GaodeMapCommActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商户列表页面
 */
public class MerchantNormalListActivity extends AbstractActivity implements LocationService.LocationCallback, ExtendedListView.IXListViewListener {

	private final String TAG = "LocationActivity";
	
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	//列表数据
	private List<MerchantInfo> merchantDataList;
	//适配器
	private MerchantListAdapter nearByMerchantAdapter;

	private ExtendedListView merchantListview;
	private TextView title;
	/**
	 * Page size, used both for each request and to work out the next page number in onLoadMore.
	 */
	private final int LIMIT = 20;
	/**
	 * One-based page number, set on the main thread before the worker is submitted and read by the
	 * worker.
	 */
	private int page;
	private int loadedCount; // 服务器已返回的条数，含被跳过的重复项
	private Context context = this;
	
	public static final String ACTION_MENU_TYPE = "ACTION_MENU_TYPE";

	public static final String MERCHANT_LIST_TYPE = "MERCHANT_LIST_TYPE";
	public static final int LIST_TYPE_NEARBY = 0;
	public static final int LIST_TYPE_ATTENTION = 1;
	public static final int LIST_TYPE_OTHER_ATTENTION = 2;
	private int list_type = LIST_TYPE_NEARBY;
	private TextView city_text;

	public static final String MERCHANT_USER_ID = "MERCHANT_USER_ID";
	private String other_id = "";
	private int cate_id;//商户分类
	private MapLocMediator mapLocMediator;
	private ActionMediator actionMediator;
	private SettingMediator settingMediator;
	private UserMediator userMediator;
	/**
	 * Read when the reply arrives, not when the request is sent, so a newer onRefresh or
	 * onLoadMore in between changes how an older reply is applied.
	 */
	private int refreshType = REFRESH;// 刷新类型,loadmore,refresh
	/**
	 * Holds a comma-separated id list built by onRefresh or getExcludeId.
	 */
	private StringBuffer excludeuid = null;//排除id
	/**
	 * True from onRefresh until a reply is applied, so setSpecialEffect does not start a second
	 * refresh while one is running.
	 */
	public boolean isRefesh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras. A missing int key reads as 0, which is
		// LIST_TYPE_NEARBY, and a missing MERCHANT_USER_ID leaves other_id null.
		Bundle data = getIntent().getExtras();
		cate_id = data.getInt(ACTION_MENU_TYPE);
		list_type = data.getInt(MERCHANT_LIST_TYPE);
		other_id = data.getString(MERCHANT_USER_ID);

		setContentView(R.layout.merchant_nearby_activity);

		// The order matters: initNearbyList needs the mediators and the list view already set up.
		// The receiver registered here is unregistered in onDestroy.
		registerBoradcastReceiver();
		initMediator();
		initView();
		initValues();
		initNearbyList();
	}

	// 注册广播
	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MERCHANT_SELECT_FINISH");
		this.registerReceiver(this.mBroadcastReceiver, intentFilter);
	}

	/**
	 * 初始化业务处理类
	 */
	private void initMediator() {
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");//获取位置mediator
		actionMediator = (ActionMediator) MediatorManager.getInstance().getMediator("ActionMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		settingMediator = (SettingMediator) mediatorManager.getMediator("SettingMediator");
	}

	/**
	 * 切换标签刷新数据
	 */
	public void setSpecialEffect() {
		// A first call on a scrolled list only jumps to the top. A refresh starts only when the
		// list is already at the top, no refresh is running and the network is up.
		if(this.merchantListview != null) {
			// 从其它标签回到该标签，自动顶上去
			if (this.merchantListview.getFirstVisiblePosition() != 0) {
				this.merchantListview.setSelection(0);			
			} else {
				if(!isRefesh && DistanceUtils.isNetworkAvailable(this.context)) {
					this.merchantListview.startRefresh(true);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When consumeLoginFlag returns true, the list is rebuilt from scratch, and initNearbyList
		// starts its own refresh. Both branches therefore end in a network load.
		if (userMediator.consumeLoginFlag()) {
			initValues();
			initNearbyList();
		} else {
			merchantListview.startRefresh(true);
		}
		if(this.nearByMerchantAdapter != null) {
			this.nearByMerchantAdapter.setAsynLoadMode();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化页面内部视图对象
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		// Any list_type other than these three leaves the title from the layout.
		if (list_type == LIST_TYPE_NEARBY) {
			title.setText("附近商户");
		} else if (LIST_TYPE_ATTENTION == list_type) {
			title.setText("我关注的商户");
		}else if(LIST_TYPE_OTHER_ATTENTION == list_type){
			title.setText("关注的商户");
		}
		city_text = (TextView) findViewById(R.id.city_text);
		merchantListview = (ExtendedListView) findViewById(R.id.merchantListView);
		merchantListview.setXListViewListener(this);
		merchantListview.setPullRefreshEnable(true);
		merchantListview.setPullLoadEnable(true);
		merchantListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// List positions are one ahead of the data, so position 1 maps to index 0 of
				// merchantDataList.
				MerchantInfo merchantInfo = merchantDataList.get(position -  1);
				if(merchantInfo != null) {
					Intent intent = new Intent();
					intent.setClass(context, MerchantInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MERCHANT_DETAIL_OBJ", merchantInfo);
					bundle.putBoolean("MERCHANT_DETAIL_GO" , true);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化页面默认显示
	 */
	private void initValues() {
	}

	/**
	 * 初始化商户列表
	 */
	private void initNearbyList() {
		// Runs synchronously on the main thread, and its errors are only printed. A non-empty
		// result is shown at once with the current refreshType, and the network refresh at the end
		// then replaces it.
		List<MerchantInfo> merchantsList = null;
		try {

			if(list_type == LIST_TYPE_NEARBY){
				merchantsList = actionMediator.listMerchantsByCity(userMediator.getUserId(), ""+cate_id);
			}else if(LIST_TYPE_ATTENTION == list_type){
				merchantsList = actionMediator.listFavoriteMerchants(userMediator.getUserId(), ""+cate_id);
			}else if(LIST_TYPE_OTHER_ATTENTION == list_type){
				// The other user's favourites are requested with no category.
				merchantsList = actionMediator.listFavoriteMerchants(other_id, "");
			}
		} catch (MCException e1) {
			e1.printStackTrace();
		}

		if (merchantsList != null && merchantsList.size() > 0) {
			updateGetNearByPeaple(merchantsList);
		}
		merchantListview.startRefresh(true);
	}


	public void onMapClick(View v) {
		
		// Does nothing without a network. The map receives the merchants currently shown.
		if(DistanceUtils.isNetworkAvailable(context)){
			Intent intent = new Intent(MerchantNormalListActivity.this , GaodeMapCommActivity.class);
			intent.putExtra(GaodeMapCommActivity.LOCATION_ARRAY, MapLocation.ofMerchants(merchantDataList));
			startActivity(intent);
		}
	}

	/**
	 * The Thread subclass is only used as a Runnable here; the pool runs it, so start is never
	 * called.
	 */
	private void startGetGetNearByPeaple() {
		GetNearByPeapleThread getNearByPeapleThread = new GetNearByPeapleThread();
		MainApplication.getThreadPool().submit(getNearByPeapleThread);
	}

	public class GetNearByPeapleThread extends Thread {
		@Override
		public void run() {
			// The message is obtained before any work, so every path through run sends exactly one
			// message.
			Message msg = GetNearByPeapleHandler.obtainMessage();
			// 获取地址
			LocationInfo location = mapLocMediator.getLocation();

			try {
				// 已登录时上传当前位置
				if(!userMediator.isOffline() && location != null){
					StringBuffer buffer =new StringBuffer();
					if(location.getProvince() != null){
						buffer.append(location.getProvince());
					}
					if(location.getCity() !=null ){
						buffer.append(location.getCity());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								city_text.setText(location.getCity());
							}
						});
					}

					userMediator.uploadLocation(location.getLatitude(),location.getLongitude(),buffer.toString());
				}
				// With no location, msg.obj stays null and what is 0. The handler then passes null
				// on, which keeps the current list on refresh and appends nothing on load more.
				if(location != null){
					if(list_type == LIST_TYPE_NEARBY){
						msg.obj = actionMediator.listMerchants(userMediator.getUserId(), ""+location.getLatitude(), ""+location.getLongitude(), page, LIMIT, cate_id,location.getCity());
					}else if(LIST_TYPE_ATTENTION == list_type){
						msg.obj = actionMediator.listMerchantsPaged(userMediator.getUserId(), ""+location.getLatitude(), ""+location.getLongitude(), page, LIMIT, cate_id,location.getCity());
					}else if(LIST_TYPE_OTHER_ATTENTION == list_type){
						// Another user's list is always requested with category 0.
						msg.obj = actionMediator.listMerchantsPaged(other_id, ""+location.getLatitude(), ""+location.getLongitude(), page, LIMIT, 0,location.getCity());
					}
					
					DebugLog.logDebug(TAG, "page:"+page);
				}
				msg.what =0;
			} catch (MCException e) {
				// The error code travels in what, and the handler treats any value other than 0 as
				// a failure.
				msg.what = e.getErrorCode();
				e.printStackTrace();

			}
			GetNearByPeapleHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during activity construction on the main thread, so its messages are handled there
	 * and may touch views.
	 */
	Handler GetNearByPeapleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				List<MerchantInfo> List = (List<MerchantInfo>) msg.obj;
				// 更新用户界面
				updateGetNearByPeaple(List);
			} else {
				ToastUtils.showErrorToast(msg.what, MerchantNormalListActivity.this);
				// On failure it falls back to the same mediator calls as initNearbyList. An empty
				// result is sent on as null so the current list is kept, but the refresh or
				// load-more indicator is still stopped.
				List<MerchantInfo> merchantList = null;
				try {

					if(list_type == LIST_TYPE_NEARBY){
						merchantList = actionMediator.listMerchantsByCity(userMediator.getUserId(), ""+cate_id);
					}else if(LIST_TYPE_ATTENTION == list_type){
						merchantList = actionMediator.listFavoriteMerchants(userMediator.getUserId(), ""+cate_id);
					}else if(LIST_TYPE_OTHER_ATTENTION == list_type){
						merchantList = actionMediator.listFavoriteMerchants(other_id, "");
					}
				} catch (MCException e1) {
					e1.printStackTrace();
				}
				if(merchantList != null && merchantList.size()>0){
					updateGetNearByPeaple(merchantList);
				} else {
					updateGetNearByPeaple(null);
				}
			}
			// Runs after success and failure alike.
			ProgressDialogHelper.dismissProgress();
		}
	};

	/**
	 * Ids already in merchantDataList since the last refresh, used to drop repeats when pages are
	 * appended.
	 */
	private Set<String> peopleSet = new HashSet<String>();

	private void initPeopleSet(List<MerchantInfo> merchantDataList2) {
		if (null == merchantDataList2 || merchantDataList2.size() == 0) {
			return;
		}

		// The set is cleared only for a non-empty list, so an empty refresh keeps the previous
		// ids.
		peopleSet.clear();

		for (MerchantInfo friendInfo : merchantDataList2) {
			peopleSet.add(friendInfo.getId());
		}
	}

	/**
	 * Appends only merchants whose id is new to peopleSet, keeping their server order.
	 */
	private void removeCommData(List<MerchantInfo> merchantDataList2) {
		if (null == merchantDataList2 || merchantDataList2.size() == 0) {
			return;
		}
		if (null == this.merchantDataList) {
			this.merchantDataList = new ArrayList<MerchantInfo>();
		}

		for (MerchantInfo friendInfo : merchantDataList2) {
			// Set.add returns false for an id already seen, so later items with a known id are
			// dropped. Duplicates are detected by id only.
			if (peopleSet.add(friendInfo.getId())) {
				this.merchantDataList.add(friendInfo);
			} 
		}
	}

	/**
	 * Orders merchants by distance parsed as an int: 300 against 120 gives 1, and 120 against 300
	 * gives -1. Equal distances also give -1, so this never returns 0. A non-numeric distance
	 * throws NumberFormatException.
	 */
	private Comparator<MerchantInfo> compartor = new Comparator<MerchantInfo>() {

		@Override
		public int compare(MerchantInfo user1, MerchantInfo user2) {
			return (Integer.parseInt(user1.getDistance()) - Integer.parseInt(user2.getDistance()) > 0 ? 1
					: -1);
		}
	};

	/**
	 * On refresh, a non-null list replaces the data, resets loadedCount and peopleSet and gets a
	 * new adapter, while null keeps the previous data. On load more, loadedCount grows by the raw
	 * page size before duplicates are removed. Each branch re-enables only the pull direction it
	 * disabled.
	 */
	private void updateGetNearByPeaple(List<MerchantInfo> merchantList) {
		isRefesh = false;
		if (refreshType == REFRESH) {// 刷新
			if (merchantList != null) {
				merchantDataList = merchantList;
				loadedCount = merchantList.size();
				initPeopleSet(merchantList);
			}
			if (merchantDataList != null) {
				// 把数据放在adapter
				nearByMerchantAdapter = new MerchantListAdapter(MerchantNormalListActivity.this,merchantDataList , merchantListview);
				merchantListview.setAdapter(nearByMerchantAdapter);
			} else {
				merchantListview.setAdapter(null);
			}
			merchantListview.stopRefresh();
			merchantListview.setPullRefreshEnable(true); 
		} else if (refreshType == LOADMORE) {// 加载更多
			if (merchantDataList != null && merchantList != null) {
				loadedCount += merchantList.size();
				removeCommData(merchantList);
				nearByMerchantAdapter.notifyDataSetChanged();
			}
			merchantListview.stopLoadMore();
			merchantListview.setPullLoadEnable(true);
		}

	}

	@Override
	public void onLocationGetCallBack(boolean success, LocationInfo locationInfo) {
		// Refreshes once after the first successful fix, then unregisters so later fixes do not
		// refresh again.
		if(success) {
			this.merchantListview.startRefresh(true);
			mapLocMediator.removeLocationListener(this);
		}
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MERCHANT_SELECT_FINISH")) {
				finish();
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh always starts again at page 1 and resets the exclude list to the user's own
		// id. Pull refresh stays off until updateGetNearByPeaple turns it back on.
		isRefesh = true;
		refreshType = REFRESH;
		page = 1;
		excludeuid = new StringBuffer(userMediator.getUserId());
		//获取商户时间
		Date nearbyMerchantTime = actionMediator.getNearbyMerchantTime(userMediator.getUserId(), cate_id);//获取周围商户 修改刷新时间
		// The label shows when merchants were last fetched for this user and category, not the
		// current time.
		String time = DateUtil.formatTimeAgoOrDate(nearbyMerchantTime);
		merchantListview.setRefreshTime(time);
		merchantListview.setPullRefreshEnable(false);
		startGetGetNearByPeaple();
	}

	/**
	 * 刷新加载更多
	 */
	@Override
	public void onLoadMore() {
		// With no network, the load-more footer is not reset here.
		if (!DistanceUtils.isNetworkAvailable(context)) {
			ProgressDialogHelper.dismissProgress();
		} else {
			refreshType = LOADMORE;
			// Counting skipped duplicates keeps the page in step with the server. For example,
			// loadedCount 45 with LIMIT 20 gives 45 / 20 + 1 = page 3. With no data, it gives page
			// 1.
			page = (merchantDataList == null ? 0 : loadedCount) / LIMIT + 1;
			getExcludeId();
			merchantListview.setPullLoadEnable(false);
			startGetGetNearByPeaple();
		}
	}

	/**
	 * 返回
	 * @param view
	 */
	public void onClickBack(View view) {
		finish();
	}
	
	/**
	 * Builds a comma-separated exclude list. With no data it holds the user id, or is empty when
	 * offline. Otherwise it holds at most 40 ids, taken newest first from the end of the list.
	 * For example, with 50 items it holds the ids at indexes 49 down to 10.
	 */
	private void getExcludeId(){
		if(null == merchantDataList){
			if (userMediator.isOffline()) {
				excludeuid = new StringBuffer("");//没有登录设置排除id为空
			}else{
				excludeuid = new StringBuffer(userMediator.getUserId());
			}
		}else if(merchantDataList.size() <= 40){
			excludeuid = new StringBuffer();
			for(int i = 0; i < merchantDataList.size() ; i++){
				excludeuid.append(merchantDataList.get(i).getId());
				if(i != merchantDataList.size() - 1){
					excludeuid.append(",");
				}
			}
		}else{
			excludeuid = new StringBuffer();
			for(int i = 0; i < 40 ; i++){
				excludeuid.append(merchantDataList.get(merchantDataList.size() - i - 1).getId());
				// Index 39 is the last of the 40 ids taken, so no comma follows it.
				if(i != 39){
					excludeuid.append(",");
				}
			}
		}
	}

}
