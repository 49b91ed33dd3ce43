/*
 * Shows a merchant menu screen. onCreate reads the menu type from the launching intent, wires the
 * click listeners, then fetches an extra JSON string on a background thread using the current
 * location and user id. The worker posts the city name to the UI thread and signals mHandler,
 * which dismisses the progress dialog and either toasts the error or parses the string into hot
 * districts and cuisine categories for two grids. Each tap starts a list activity carrying the
 * type and, for filter screens, the fetched string, while a broadcast receiver closes this screen
 * on "MERCHANT_SELECT_FINISH".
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionDistrict;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.view.AbstractActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMainActivity extends AbstractActivity {
	public static final String ACTION_MENU_TYPE = "ACTION_MENU_TYPE";

	private static final int MSG_GETLIST_ERROR = -1;

	private static final int MSG_GETLIST_SUCCESS = 1;
	private static final String TAG = "MerchantMainActivity";
	private ActionMediator actionMediator;
	private LinearLayout attent_layout;
	private TextView city_textview;

	private MerchantCuisineGrideViewAdapter cuisineAdapter;
	private LinearLayout cuisine_text_layout;
	private Context context = this;

	private ArrayList<String> dataCuisineList = new ArrayList<String>();
	private ArrayList<ActionDistrict> dataDistrictList = new ArrayList<ActionDistrict>();
	private GridView cuisine_gridview;
	private InputMethodManager inputMethodManager;
	private MerchantHotGrideViewAdapter hotAdapter;
	private LinearLayout hot_text_layout;

	private GridView hot_district_gridview;
	private MapLocMediator mapLocMediator;
	private LinearLayout nearby_layout;
	private TextView title; // 标题
	private int type = 0;
	private UserMediator userMediator;
	private String getstrdata;

	/**
	 * Created with no looper argument, so it binds to the thread that builds the activity, the
	 * main thread, which lets bindData touch views. Every message dismisses the progress dialog,
	 * even one with an unknown code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_GETLIST_ERROR: // 获取优惠列表错误
				ToastUtils.showToast(msg.obj.toString(), context);
				break;
			case MSG_GETLIST_SUCCESS: // 获取优惠列表成功
				bindData();
				break;
			default:
				// do nothing
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt yields 0 when the key is absent; the value is forwarded unchanged in every
		// outgoing intent and, as a string, to getActionExtra.
		type = getIntent().getExtras().getInt(ACTION_MENU_TYPE);
		setContentView(R.layout.merchant_main_activity);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.actionMediator = (ActionMediator) this.mediatorManager
				.getMediator("ActionMediator");
		this.userMediator = (UserMediator) this.mediatorManager
				.getMediator("UserMediator");
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBoradcastReceiver();
		this.initView();
		// Must follow initView, because the fetch result is bound into the grids and city text
		// view that initView looks up.
		this.getData();
		this.hideSoftInput();
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MERCHANT_SELECT_FINISH");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@SuppressLint("NewApi")
	private void initView() {
		title = (TextView)findViewById(R.id.title);
		city_textview = (TextView) findViewById(R.id.city_text);// 城市
		nearby_layout = (LinearLayout) findViewById(R.id.merchant_nearby_layout);// 搜索附近
		attent_layout = (LinearLayout) findViewById(R.id.merchant_attent_layout);// 搜索收藏
		hot_text_layout = (LinearLayout) findViewById(R.id.merchant_main_hot_promt_layout);
		cuisine_text_layout = (LinearLayout) findViewById(R.id.merchant_main_cuisine_promt_layout);
		hot_district_gridview = (GridView) findViewById(R.id.merchant_main_hot_district);
		cuisine_gridview = (GridView) findViewById(R.id.merchant_main_cuisine);

		nearby_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nearbyBusinessIntent = new Intent(
						MerchantMainActivity.this.getApplication(),
						MerchantNormalListActivity.class);
				nearbyBusinessIntent.putExtra(ACTION_MENU_TYPE, type);
				// LIST_TYPE_NEARBY opens the list for the nearby layout, LIST_TYPE_ATTENTION
				// (below) for the attent layout.
				nearbyBusinessIntent.putExtra(MerchantNormalListActivity.MERCHANT_LIST_TYPE, MerchantNormalListActivity.LIST_TYPE_NEARBY);
				MerchantMainActivity.this.startActivity(nearbyBusinessIntent);
			}
		});
		attent_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent attentBusinessIntent = new Intent(
						MerchantMainActivity.this.getApplication(),
						MerchantNormalListActivity.class);
				attentBusinessIntent.putExtra(ACTION_MENU_TYPE, type);
				attentBusinessIntent.putExtra(MerchantNormalListActivity.MERCHANT_LIST_TYPE, MerchantNormalListActivity.LIST_TYPE_ATTENTION);
				MerchantMainActivity.this.startActivity(attentBusinessIntent);
			}
		});
		// hot gridview选择一项区域
		this.hot_district_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent hotIntent = new Intent(
								MerchantMainActivity.this.getApplication(),
								MerchantFilterListActivity.class);
						hotIntent.putExtra(ACTION_MENU_TYPE, type);
						// position indexes dataDistrictList, which bindData assigns from the same
						// list it hands to hotAdapter, so grid rows and list entries line up.
						hotIntent
								.putExtra(
										"FILTER_TYPE_REGION",
										dataDistrictList.get(position).getDistrictName());
						hotIntent.putExtra(
								"FILTER_EXTRA_STRING",
								getstrdata);
						MerchantMainActivity.this.startActivity(hotIntent);
					}
				});
		// cuisine gridview选择一项菜系
		this.cuisine_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent cuisineIntent = new Intent(
								MerchantMainActivity.this.getApplication(),
								MerchantFilterListActivity.class);
						cuisineIntent.putExtra(ACTION_MENU_TYPE, type);
						cuisineIntent.putExtra(
								"FILTER_TYPE_CATE",
								dataCuisineList.get(position));
						cuisineIntent
								.putExtra(
										"FILTER_EXTRA_STRING",
										getstrdata);
						MerchantMainActivity.this.startActivity(cuisineIntent);
					}
				});
	}
	//搜索界面
	public void onSearchClick(View tview) {
		Intent searchIntent = new Intent(this.getApplication(),
				MerchantFilterListActivity.class);
		searchIntent.putExtra(ACTION_MENU_TYPE, type);
		// An empty keyword plus FROM_SEARCH_CLICK opens the filter screen in search mode rather
		// than pre-filtered; if tapped before the fetch finishes, getstrdata is still null and is
		// passed as such.
		searchIntent.putExtra("FILTER_TYPE_KEYWORD", "");
		searchIntent.putExtra("FILTER_EXTRA_STRING",
				getstrdata);
		searchIntent.putExtra("FROM_SEARCH_CLICK",
				true);
		startActivity(searchIntent);
	}

	/**
	 * The progress dialog shown here is dismissed by mHandler on both the success and the
	 * MCException path.
	 */
	private void getData() {
		ProgressDialogHelper.showProgress(this.getString(R.string.common_wait),
				this.context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Defaults stand when no location is available: coordinates "0" and city "未知";
					// a location with a null city gives an empty string instead.
					double latitude = 0;
					double longitude = 0;
					String strlatitude = "0";
					String strlongitude = "0";
					String strcity = "未知";
					LocationInfo location = MerchantMainActivity.this.mapLocMediator
							.getLocation();
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						strlatitude = String.valueOf(latitude);
						strlongitude = String.valueOf(longitude);
						// getLocation is called a second time for the city, so the city may come
						// from a newer fix than the coordinates.
						strcity = MerchantMainActivity.this.mapLocMediator
								.getLocation().getCity();
						if (strcity == null) {
							strcity = "";
						}
					}
					final String cityText = strcity;
					// Views may only be changed on the UI thread; the city is shown before the
					// network call, so it appears even if that call fails.
					MerchantMainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MerchantMainActivity.this.city_textview.setText(cityText);
						}
					});
					// Written on the worker thread and read in bindData only after
					// MSG_GETLIST_SUCCESS arrives; the type is sent as text, e.g. type 3 becomes
					// "3".
					getstrdata = MerchantMainActivity.this.actionMediator
							.getActionExtra(MerchantMainActivity.this.userMediator
									.getCurrentUser().getUserId(), ""
									+ type, strlatitude, strlongitude, strcity);
					MerchantMainActivity.this.mHandler
							.sendEmptyMessage(MSG_GETLIST_SUCCESS);
				} catch (MCException ex) {
					ex.printStackTrace();
					MerchantMainActivity.this.mHandler
							.sendMessage(MerchantMainActivity.this.mHandler
									.obtainMessage(MSG_GETLIST_ERROR,
											ex.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Both lists are rebuilt from getstrdata and replace the fields, so later grid taps index the
	 * freshly bound data. A section with an empty list is hidden with its header; e.g. JSON
	 * lacking "category" yields an empty cuisine list and removes that grid.
	 */
	private void bindData() {
        dataDistrictList = getDistrict(getstrdata);
        dataCuisineList = getCuisine(getstrdata);
        // 热点区域
        if (null != dataDistrictList && 1 <= dataDistrictList.size()) {
            hotAdapter = new MerchantHotGrideViewAdapter(context, dataDistrictList);
            hot_district_gridview.setAdapter(hotAdapter);

            // The header toggles its grid: 0 is View.VISIBLE, so a visible grid becomes GONE and
            // any other state becomes VISIBLE.
            hot_text_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (0 == hot_district_gridview.getVisibility()) {
                        hot_district_gridview.setVisibility(View.GONE);
                    } else {
                        hot_district_gridview.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            hot_district_gridview.setVisibility(View.GONE);
            hot_text_layout.setVisibility(View.GONE);
        }
        // 分类别菜系
        if (null != dataCuisineList && 1 <= dataCuisineList.size()) {
            cuisineAdapter = new MerchantCuisineGrideViewAdapter(context, dataCuisineList);
            cuisine_gridview.setAdapter(cuisineAdapter);


            // Same toggle as the hot header, applied to the cuisine grid.
            cuisine_text_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (0 == cuisine_gridview.getVisibility()) {
                        cuisine_gridview.setVisibility(View.GONE);
                    } else {
                        cuisine_gridview.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            cuisine_gridview.setVisibility(View.GONE);
            cuisine_text_layout.setVisibility(View.GONE);
        }
	}

	/**
	 * Expects "hot_neighborhoods" as an array of strings; each becomes an ActionDistrict with an
	 * empty code and the string as name. A missing array gives an empty list, and on a
	 * JSONException the entries added before it are kept.
	 */
	private ArrayList<ActionDistrict> getDistrict(String str) {
		ArrayList<ActionDistrict> districts = new ArrayList<ActionDistrict>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray cate_array = jsonObject.optJSONArray("hot_neighborhoods");
			if (cate_array != null) {
				for (int i = 0; i < cate_array.length(); i++) {
					String districtString = cate_array.getString(i);
					ActionDistrict district = new ActionDistrict();
					district.setDistrictCode("");
					district.setDistrictName(districtString);
					districts.add(district);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return districts;
	}

	/**
	 * Expects "category" as an array of objects; optString returns "" when "category_name" is
	 * missing, so that item still takes a grid slot. An element that is not an object throws and
	 * stops the loop, keeping earlier names.
	 */
	private ArrayList<String> getCuisine(String str) {
		ArrayList<String> cuisine = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray cate_array = jsonObject.optJSONArray("category");
			if (cate_array != null) {
				for (int i = 0; i < cate_array.length(); i++) {
					JSONObject item_object = cate_array.getJSONObject(i);
					cuisine.add(item_object.optString("category_name"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cuisine;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on resume so the keyboard is not left open when returning from a child screen.
		this.hideSoftInput();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	public void onClickBack(View view) {
		finish();
	}

	/**
	 * Needs the window token of the focused view, so nothing happens when no view has focus;
	 * HIDE_NOT_ALWAYS leaves a keyboard the user forced open.
	 */
	private void hideSoftInput() {
		if (inputMethodManager != null) {
			View v = getCurrentFocus();
			if (v != null) {
				inputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Initialised with the field, before onCreate registers it; a child screen that broadcasts
	 * "MERCHANT_SELECT_FINISH" ends this menu as well, so finishing a selection does not return
	 * here.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals("MERCHANT_SELECT_FINISH")) {
				MerchantMainActivity.this.finish();
			}
		}
	};
}
