/*
 * Shows a paged list of merchants near the device's location, narrowed by region, category, sort
 * order and a typed keyword. Intent extras set the starting filters, and a JSON string builds the
 * category menu. The three dropdown menus and the search box update the filter fields and then
 * restart the list. onRefresh and onLoadMore set refreshType and page, then submit GetSearchThread
 * to the application thread pool. That thread calls actionMediator.searchMerchants and posts the
 * result to GetNearByPeapleHandler, which either replaces the list or appends to it, skipping ids
 * already in peopleSet. A "MERCHANT_SELECT_FINISH" broadcast closes the screen; its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.daldania.xunle.view.action;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.daldania.xunle.AppConstants;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.MapLocation;
import com.daldania.xunle.model.MerchantInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.location.GaodeMapCommActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantFilterListActivity extends AbstractActivity implements ExtendedListView.IXListViewListener {
	private final String TAG = "LocationActivity";

	public static final String ACTION_MENU_TYPE = "ACTION_MENU_TYPE";
	public static final String FILTER_EXTRA_STRING = "FILTER_EXTRA_STRING";
	public static final String FROM_SEARCH_CLICK = "FROM_SEARCH_CLICK";
	public static final String FILTER_TYPE_CATE = "FILTER_TYPE_CATE";
	public static final String FILTER_TYPE_KEYWORD = "FILTER_TYPE_KEYWORD";
	public static final String FILTER_TYPE_REGION = "FILTER_TYPE_REGION";

	public static final int LIST_TYPE_NEARBY = 0;
	public static final int LIST_TYPE_ATTENTION = 1;

	/**
	 * Values of refreshType; updateGetNearByPeaple uses refreshType to decide whether a result
	 * replaces the list or extends it.
	 */
	private static final int REFRESH = 1, LOADMORE = 2;

	// 数据
	private ExtendedListView merchantListview;
	private MerchantListAdapter nearByMerchantAdapter;
	private List<MerchantInfo> merchantDataList;

	/**
	 * page is 1-based and is sent to the server as the page to fetch; cate_id comes from the
	 * intent, defaults to 1, and is passed unchanged to every search.
	 */
	private int page, cate_id;
	private final int LIMIT = 20;
	private int loadedCount; // 服务器已返回的条数，含被跳过的重复项
	private MapLocMediator mapLocMediator;
	private Context context = this;
	private ActionMediator actionMediator;
	private UserMediator userMediator;
	private SettingMediator settingMediator;

	// 搜索区域
	private EditText search_view;
	private boolean isFromSearch = false;

	// 初始化时的区域，类别选项
	private String extra_string, filter_region = "", filter_category = "",
			filter_keyword = "";

	private List<String> cateList; // 种类列表
	private MerchantPullViewOneMenu oneMenu_cate, oneMenu_sort; // 种类、排序
	private MerchantPullViewTwoMenu twoMenu_location;

	private MerchantPullExpandTabView expandTabView_select;

	// 排序
	private String filter_sort = "1";
	private List<String> sortList;

	private int refreshType = REFRESH;
	/**
	 * Set true by onRefresh and cleared when any result arrives; setSpecialEffect reads it so it
	 * won't start a second refresh.
	 */
	public boolean isRefesh = false;// 刷新中，联网请求人的数据完成，刷新结束
	private InputMethodManager inputMethodManager;
	/**
	 * Holds the ids of merchants already in merchantDataList, so load-more pages can skip repeats.
	 */
	private Set<String> peopleSet = new HashSet<String>();
	
	/**
	 * Tab views in display order: region, then category only if there are categories, then sort.
	 * An index here is the tab position used by expandTabView_select.
	 */
	private ArrayList<View> mSelectViewArray = new ArrayList<View>();
	
	// 接收商户选择完成的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered in registerBoradcastReceiver, so any other intent is
            // ignored.
            if (intent.getAction().equals("MERCHANT_SELECT_FINISH")){
                finish();
            }
        }

    };

	// 按距离升序
	private Comparator<MerchantInfo> compartor = new Comparator<MerchantInfo>() {
		@Override
		public int compare(MerchantInfo lhs, MerchantInfo rhs) {
			// Compares distance strings as integers for ascending order; a non-numeric distance
			// makes parseInt throw NumberFormatException.
			return Integer.parseInt(lhs.getDistance())
					- Integer.parseInt(rhs.getDistance()) > 0 ? 1 : -1;
		}
	};
    
    public void registerBoradcastReceiver() {
    	IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction("MERCHANT_SELECT_FINISH");
	    registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化Intent值
		Intent intent = getIntent();
		this.cate_id = intent.getIntExtra(ACTION_MENU_TYPE, 1);
		extra_string = intent.getStringExtra(FILTER_EXTRA_STRING);
		filter_region = intent.getStringExtra(FILTER_TYPE_REGION);
		filter_category = intent.getStringExtra(FILTER_TYPE_CATE);
		filter_keyword = intent.getStringExtra(FILTER_TYPE_KEYWORD);
		isFromSearch = intent.getBooleanExtra(FROM_SEARCH_CLICK, false);

		// Missing extras become empty strings, so the equals/length checks and the JSON parse in
		// getCateList never see null.
		if (extra_string == null)
			extra_string = "";
		if (filter_region == null)
			filter_region = "";
		if (filter_category == null)
			filter_category = "";
		if (filter_keyword == null)
			filter_keyword = "";

		setContentView(R.layout.merchant_filter_activity);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		//注册广播接收
		registerBoradcastReceiver();
		
		// The order matters: initView builds the menus from cateList and sortList, and initValues
		// adds those menus to mSelectViewArray, so each step needs the one before it.
		initFilterList();
		initMediator();
		initView();
		initValues();
		
		// From a search click, no list load starts; the keyboard is shown after 100 ms instead.
		// Otherwise the keyboard is hidden and the first refresh starts at once.
		if (isFromSearch) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 显示软键盘
					search_view.setFocusable(true);
					search_view.requestFocus();

					InputMethodManager imm = (InputMethodManager) search_view
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// 显示或者隐藏输入法
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 100);
		} else {
			hideSoftInput();
			merchantListview.startRefresh(true);
		}
	}

	private void initMediator() {
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
		actionMediator = (ActionMediator) MediatorManager.getInstance()
				.getMediator("ActionMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");

		settingMediator = (SettingMediator) mediatorManager
				.getMediator("SettingMediator");
	}

	public void setSpecialEffect() {
		if (merchantListview != null) {
			// The first call only scrolls back to the top. A call made while already at the top
			// starts a refresh, but only if no refresh is running and the network is up.
			if (merchantListview.getFirstVisiblePosition() != 0) {
				merchantListview.setSelection(0);
			} else if (!isRefesh && DistanceUtils.isNetworkAvailable(context)) {
				merchantListview.startRefresh(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		 // Pairs with registerBoradcastReceiver in onCreate; unregistering a receiver that was
		 // never registered throws IllegalArgumentException.
		 unregisterReceiver(mBroadcastReceiver); 
		 super.onDestroy(); 
	}

	@SuppressLint("NewApi")
	private void initView() {

		search_view=(EditText) findViewById(R.id.merchant_filter_search_view);
		expandTabView_select = (MerchantPullExpandTabView) findViewById(R.id.merchant_filter_select);
		merchantListview = (ExtendedListView) findViewById(R.id.merchantListView);

		// This activity listens for the list's pull gestures through onRefresh and onLoadMore
		// below.
		merchantListview.setXListViewListener(this);
		merchantListview.setPullRefreshEnable(true);
		merchantListview.setPullLoadEnable(true);
		
		// The category menu starts on the intent's category, and the sort menu starts on the first
		// sort label, matching the tab titles set in initValues.
		oneMenu_cate = new MerchantPullViewOneMenu(this, cateList,filter_category);
		oneMenu_sort = new MerchantPullViewOneMenu(this, sortList,AppConstants.sortLabels[0]);
		twoMenu_location = new MerchantPullViewTwoMenu(this, extra_string,filter_region);


		// 单击列表项
		merchantListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideSoftInput();

				// Click positions are shifted by one from merchantDataList, so position 1 opens
				// the first merchant.
				MerchantInfo merchantInfo = merchantDataList
						.get(position - 1);
				if (merchantInfo != null) {
					Intent intent = new Intent();
					intent.setClass(context, MerchantInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MERCHANT_DETAIL_OBJ", merchantInfo);
					bundle.putBoolean("MERCHANT_DETAIL_GO", true);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

			}
		});

		// 类型
		oneMenu_cate.setOnSelectListener(new MerchantPullViewOneMenu.OnSelectListener() {
			@Override
			public void getValue(String showText,String select) {
				hideSoftInput();

				// Choosing the "all categories" label clears the filter, so the server gets an
				// empty category instead of the label text.
				if(select.equals(getString(R.string.merchant_category_all))){
					filter_category = "";
				}
				else{
					filter_category = select;
				}
				refreshTabView(oneMenu_cate, select);
				merchantListview.startRefresh(true);

			}
		});

		// 排序
		oneMenu_sort.setOnSelectListener(new MerchantPullViewOneMenu.OnSelectListener() {
			@Override
			public void getValue(String showText,String select) {
				hideSoftInput();

				// Maps the label to the sortValues entry at the same index. If no label matches,
				// filter_sort keeps its previous value.
				for(int i=0;i<AppConstants.sortLabels.length;i++){
					if(AppConstants.sortLabels[i].equals(select)){
						filter_sort = AppConstants.sortValues[i]+"";
					}
				}
				
				refreshTabView(oneMenu_sort, select);
				merchantListview.startRefresh(true);

			}
		});

		// 区域
		twoMenu_location.setOnSelectListener(new MerchantPullViewTwoMenu.OnSelectListener() {
			@Override
			public void getValue(String showText,String select) {
				hideSoftInput();

				// Three cases: "all regions" clears the filter; a choice containing the "all"
				// text, meaning a whole city, sends the shown text; any other choice is sent as
				// is.
				if(select.equals(getString(R.string.merchant_region_all))){
					filter_region = "";
				}
				else if(select.contains(getString(R.string.comm_all))){
					// 全市
					filter_region = showText;
				}
				else{
					filter_region = select;
				}
				
				refreshTabView(twoMenu_location, select);
				merchantListview.startRefresh(true);

			}
		});

	}
	
	/**
	 * Closes the open dropdown, then renames its tab only if the view is in mSelectViewArray and
	 * the title actually changed.
	 */
	private void refreshTabView(View view, String select){
		expandTabView_select.onPressBack();
        int position = getTabPositon(view);
        if (position >= 0 && !expandTabView_select.getTitle(position).equals(select)) {
        	expandTabView_select.setTitle(select, position);
        }
	}
	
	/**
	 * Matches by identity, so it returns -1 for the category menu when that menu was never added
	 * because there are no categories.
	 */
	private int getTabPositon(View view) {
        for (int i = 0; i < mSelectViewArray.size(); i++) {
            if (mSelectViewArray.get(i) == view) {
                return i;
            }
        }
        return -1;
    }
	
	private void initFilterList(){
		cateList = getCateList(extra_string);
		sortList = getSortList(extra_string);
	}

	private void initValues() {
		
		mSelectViewArray.add(twoMenu_location);
		// cateList always starts with the "all" entry, so a size above 1 means the JSON gave at
		// least one real category.
		if (cateList != null && cateList.size() > 1){
			mSelectViewArray.add(oneMenu_cate);
		}
		mSelectViewArray.add(oneMenu_sort);
		
		ArrayList<String> mTextArray = new ArrayList<String>();
		
		if(filter_region!= null && filter_region.length() > 0){
			mTextArray.add(filter_region);		
		}
		else{
			mTextArray.add(getString(R.string.merchant_region_all));
		}
		
		if(cateList != null && cateList.size() > 1){
			if(filter_category != null && filter_category.length() > 0){
				mTextArray.add(filter_category);		
			}
			else{
				mTextArray.add(getString(R.string.merchant_category_all));
			}	
		}
		
		// Titles are added in the same order as mSelectViewArray, so each title lands on its
		// matching tab.
		mTextArray.add(AppConstants.sortLabels[0]);
		
		expandTabView_select.setValue(mTextArray, mSelectViewArray);
	}

	public void onMapClick(View view) {
		if (DistanceUtils.isNetworkAvailable(context)) {
			// Passes the merchants loaded so far to the map screen; with no network nothing
			// happens.
			startActivity(new Intent(this, GaodeMapCommActivity.class).putExtra(GaodeMapCommActivity.LOCATION_ARRAY,
					MapLocation.ofMerchants(merchantDataList)));
		}
	}

	// 获取商户数据
	private void startSearchThread() {

		GetSearchThread GetSearchsThread = new GetSearchThread();
		MainApplication.getThreadPool().submit(GetSearchsThread);

	}

	public class GetSearchThread extends Thread {
		@Override
		public void run() {
			// The handler was created on the main thread while the activity was being built, so
			// the result is applied there and not on this pool thread.
			Message message = GetNearByPeapleHandler.obtainMessage();
			LocationInfo locationInfo = mapLocMediator.getLocation();

			try {
				if (!userMediator.isOffline() && locationInfo != null) {
					StringBuffer buffer = new StringBuffer();
					if (locationInfo.getProvince() != null)
						buffer.append(locationInfo.getProvince());
					if (locationInfo.getCity() != null)
						buffer.append(locationInfo.getCity());
					userMediator.uploadLocation(locationInfo.getLatitude(),
							locationInfo.getLongitude(), buffer.toString());
				}

				// With no location, message.obj stays null while what is still 0, so the handler
				// sees a successful but empty result.
				if (locationInfo != null) {
					message.obj = actionMediator.searchMerchants(
							userMediator.getUserId(),
							locationInfo.getLatitude() + "",
							locationInfo.getLongitude() + "", page, LIMIT,
							cate_id, locationInfo.getCity(), filter_region,
							filter_category, filter_keyword, filter_sort);
					DebugLog.logDebug(TAG, "page:" + page);
				}
				// 0 marks success; on MCException, what carries the server error code, which the
				// handler shows as a toast.
				message.what = 0;
			} catch (MCException e) {
				message.what = e.getErrorCode();
				e.printStackTrace();
			}
			GetNearByPeapleHandler.sendMessage(message);
		}
	}

	Handler GetNearByPeapleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				updateGetNearByPeaple((List<MerchantInfo>) msg.obj);
				ProgressDialogHelper.dismissProgress();

			} else {
				updateGetNearByPeaple(null);
				ToastUtils.showErrorToast(msg.what, MerchantFilterListActivity.this);
				ProgressDialogHelper.dismissProgress();
			}
		}
	};

	// 合并新数据，跳过重复项
	private void removeCommData(List<MerchantInfo> loadQuestionInfoList) {
		// A null or empty page leaves both the list and peopleSet unchanged.
		if (loadQuestionInfoList == null || loadQuestionInfoList.size() == 0) {
			return;
		}
		if (merchantDataList == null) {
			merchantDataList = new ArrayList<MerchantInfo>();
		}

		for (MerchantInfo info : loadQuestionInfoList) {
			// Set.add returns false when the id is already present, so duplicates are detected
			// by id alone.
			if (peopleSet.add(info.getId())) {
				merchantDataList.add(info);
			}

		}

	}

	/**
	 * Every result re-enables the pull gesture that onRefresh or onLoadMore turned off, even a
	 * failed one.
	 */
	private void updateGetNearByPeaple(List<MerchantInfo> resultList) {
		isRefesh = false;
		if (refreshType == REFRESH) {
			// On refresh, a null result keeps the old list, loadedCount and ids, and that list is
			// bound to the view again.
			if (resultList != null) {
				merchantDataList = resultList;
				loadedCount = resultList.size();
				// Rebuilds the id set from the fresh first page, so later load-more pages are
				// de-duplicated against it.
				initPeopleSet(merchantDataList);
			}
			if (merchantDataList != null) {
				nearByMerchantAdapter = new MerchantListAdapter(this,
						merchantDataList, merchantListview);
				merchantListview.setAdapter(nearByMerchantAdapter);
			} else {
				merchantListview.setAdapter(null);
			}
			merchantListview.stopRefresh();
			merchantListview.setPullRefreshEnable(true);
		} else if (refreshType == LOADMORE) {
			// A load-more that arrives before any list exists is dropped; loadedCount still counts
			// repeats, so onLoadMore's page arithmetic follows the server's numbering.
			if (merchantDataList != null && resultList != null) {
				loadedCount += resultList.size();
				removeCommData(resultList);
				nearByMerchantAdapter.notifyDataSetChanged();
			}
			merchantListview.stopLoadMore();
			merchantListview.setPullLoadEnable(true);
		}

	}

	/**
	 * An empty or null list returns before clear, so the previous ids stay in the set.
	 */
	private void initPeopleSet(List<MerchantInfo> userList) {
		if (userList == null || userList.size() == 0) {
			return;
		}
		peopleSet.clear();

		for (MerchantInfo info : userList) {
			peopleSet.add(info.getId());
		}

	}

	@Override
	public void onRefresh() {

		hideSoftInput();

		ProgressDialogHelper.showProgress(getString(R.string.common_wait),
				context);
		isRefesh = true;
		refreshType = REFRESH;
		// A refresh always restarts from page 1, and the progress dialog shown here is dismissed
		// by the handler for success and error alike.
		page = 1;
		merchantListview.setPullRefreshEnable(false);
		startSearchThread();

	}

	@Override
	public void onLoadMore() {
		hideSoftInput();
		refreshType = LOADMORE;
		// Page numbers are 1-based and derived from how many items the server has returned so far,
		// including skipped duplicates. With 40 items this gives 40/20+1 = 3; with 45 it gives 3
		// again, so that page is fetched twice and removeCommData drops the repeats.
		page = loadedCount / LIMIT + 1;
		// Disabled until updateGetNearByPeaple handles this page, so a second load-more can't
		// start meanwhile.
		merchantListview.setPullLoadEnable(false);

		startSearchThread();

	}

	public void onClickBack(View view) {
		hideSoftInput();
		finish();
	}

	private void hideSoftInput() {
		if (inputMethodManager != null) {
			View v = getCurrentFocus();// 获取焦点的View对象
			if (v != null) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);// 关闭输入法
				// Focus is cleared only when some view held focus; with nothing focused the
				// keyboard call is skipped too.
				search_view.clearFocus();// clear焦点
			}
		}
	}

	private ArrayList<String> getCateList(String filter) {

		ArrayList<String> cate_list = new ArrayList<String>();
		cate_list.add(getString(R.string.merchant_category_all));

		try {
			// An empty extra_string or invalid JSON throws JSONException and leaves just the "all"
			// entry. A missing category_name adds an empty string.
			JSONObject jsonObject = new JSONObject(filter);

			JSONArray jsonArray = jsonObject.optJSONArray("category");

			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {

					JSONObject json = jsonArray.getJSONObject(i);

					cate_list.add(json.optString("category_name"));

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cate_list;
	}

	private ArrayList<String> getSortList(String filter) {

		ArrayList<String> sort_list = new ArrayList<String>();

		for (int i = 0; i < AppConstants.sortLabels.length; ++i) {

			sort_list.add(AppConstants.sortLabels[i]);

		}

		return sort_list;
	}

	public void onSearchClick(View view) {
		String keyword = search_view.getText().toString();

		// An empty box only shows a toast; otherwise the text becomes filter_keyword and the list
		// is asked to refresh with it.
		if (keyword == null || keyword.length() <= 0) {
			ToastUtils.showToast("输入不能为空哦，亲~", context);
		} else {
			filter_keyword = search_view.getText().toString();
			merchantListview.startRefresh(true);

			hideSoftInput();
		}
	}
}
