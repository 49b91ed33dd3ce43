/*
 * Shows the details of one merchant. Views are first filled from the MerchantInfo passed in the
 * intent, then a fuller record is fetched on a worker thread and handed to mHandler, which binds
 * it on the UI thread. Until that fetch succeeds merchant_info is null, and the follow button and
 * list links show a wait toast instead of acting. The follow button toggles the follow state
 * through a background call. The go button broadcasts MERCHANT_SELECT_FINISH with the merchant's
 * id and name, then closes the page.
 */
package com.daldania.xunle.view.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.MerchantInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;

public class MerchantInfoActivity extends AbstractActivity {

	/** MERCHANT_DETAIL_GO:是否允许去商家点. [type:boolean] */
	public static final String MERCHANT_DETAIL_GO = "MERCHANT_DETAIL_GO";
	/** MERCHANT_DETAIL_OBJ:点对象. [type:serializable] */
	public static final String MERCHANT_DETAIL_OBJ = "MERCHANT_DETAIL_OBJ";

	private static final String TAG = "MerchantInfoActivity";
	/**
	 * Message codes for mHandler come in pairs: a positive code for success and its negative for
	 * the error of the same request.
	 */
	private static final int MSG_GETLIST_SUCCESS = 1;
	private static final int MSG_GETLIST_ERROR = -1;
	private static final int MSG_SETFOCUS_SUCCESS = 2;
	private static final int MSG_SETFOCUS_ERROR = -2;

	private Context context = this;
	/**
	 * Starts as true and is replaced in onCreate by the MERCHANT_DETAIL_GO extra, which also
	 * defaults to true when absent.
	 */
	private boolean need_go = true;
	private MapLocMediator mapLocMediator;
	private ImageLoader asyncImageLoader;
	private ActionMediator actionMediator;
	private UserMediator userMediator;
	/**
	 * Fetched record. It is assigned on the worker thread in getData and read on the UI thread
	 * after MSG_GETLIST_SUCCESS, and it doubles as the "data ready" gate for the click handlers.
	 */
	private MerchantInfo merchant_info;
	private MerchantInfo merchant_obj;
	private String merchant_id;

	private RelativeLayout go_layout;
	private RelativeLayout attention_layout;
	private ImageView sphoto_imageview;
	private ImageView phone_imageview;
	private TextView name_textview;
	private TextView avg_textview;
	private TextView cuisine_textview;
	private TextView address_textview;
	private TextView distance_textview;
	private TextView fav_textview;
	private TextView go_textview;
	private TextView act_ing_textview;
	private TextView act_finish_textview;
	private TextView attent_textview;

	/**
	 * Constructed with the activity, so messages are handled on the UI thread. Every case first
	 * dismisses the progress dialog that getData or setFocus opened before starting its thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_GETLIST_SUCCESS:
				bindData();
				break;
			case MSG_SETFOCUS_ERROR:
				// The flag has not been flipped yet when a request fails, so "0" here means a
				// follow attempt failed and anything else means an unfollow attempt failed.
				if (merchant_info.getFocusStatus().equals("0")) {
					ToastUtils.showToast("关注失败:" + msg.obj.toString(), context);
				} else {
					ToastUtils.showToast("取消关注失败:" + msg.obj.toString(), context);
				}
				break;
			case MSG_GETLIST_ERROR:
				ToastUtils.showToast(msg.obj.toString(), context);
				break;
			case MSG_SETFOCUS_SUCCESS:
				// getFocusStatus() acts as the follow flag ("1" followed, "0" not). On success it is
				// flipped locally instead of fetching the merchant again.
				if (merchant_info.getFocusStatus().equals("0")) {
					merchant_info.setFocusStatus("1");
					fav_textview.setText(getString(R.string.setting_unfavourite));
				} else {
					merchant_info.setFocusStatus("0");
					fav_textview.setText(getString(R.string.setting_favourite));
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取intent参数
		Bundle extras = getIntent().getExtras();
		// Callers must put MERCHANT_DETAIL_OBJ in the extras. Its getId() becomes the merchant
		// id used by every server call below.
		merchant_obj = (MerchantInfo) extras.getSerializable(MERCHANT_DETAIL_OBJ);
		need_go = extras.getBoolean(MERCHANT_DETAIL_GO, true);
		merchant_id = merchant_obj.getId();

		setContentView(R.layout.merchant_detail_activity);

		// mediatorManager comes from AbstractActivity, while the location mediator is looked up
		// through the MediatorManager singleton.
		actionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
		sphoto_imageview = (ImageView)findViewById(R.id.merchant_info_imageview);
		
		asyncImageLoader = ImageLoader.getInstance();
		asyncImageLoader.bind(sphoto_imageview, null);
		
		// 初始化UI
		initView();
		// 获取数据并绑定
		getData();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		phone_imageview = (ImageView) findViewById(R.id.merchant_info_phone);
		name_textview = (TextView) findViewById(R.id.merchant_info_name_textview);
		avg_textview = (TextView) findViewById(R.id.merchant_info_avg_textview);
		cuisine_textview = (TextView) findViewById(R.id.merchant_info_cuisine_textview);
		attention_layout = (RelativeLayout) findViewById(R.id.merchant_info_attent_layout);
		fav_textview = (TextView) findViewById(R.id.merchant_info_fav_textview);
		go_textview = (TextView) findViewById(R.id.merchant_info_go_textview);
		go_layout = (RelativeLayout) findViewById(R.id.merchant_info_go_layout);
		// When going is not allowed, the go row is disabled and its text is greyed, so its click
		// listener cannot fire.
		go_layout.setEnabled(need_go);
		if (need_go) {
			go_textview.setTextColor(getResources().getColor(R.color.orange_text_color));
		} else {
			go_textview.setTextColor(getResources().getColor(R.color.grey));
		}
		address_textview = (TextView) findViewById(R.id.merchant_info_address_textview);
		distance_textview = (TextView) findViewById(R.id.merchant_info_distance_textview);

		act_ing_textview = (TextView) findViewById(R.id.merchant_info_act_ing_textview);
		act_finish_textview = (TextView) findViewById(R.id.merchant_info_act_finish_textview);
		attent_textview = (TextView) findViewById(R.id.merchant_info_attention_textview);

		attention_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setFocus();
			}
		});
		// Shows the values passed in the intent at once, while getData() runs. Any exception, such
		// as a null getFocusStatus(), is caught. That leaves the remaining views as they are instead
		// of closing the page.
		try {
			asyncImageLoader.displayWithPlaceholder(merchant_obj.getPhotoUrl(), sphoto_imageview, R.drawable.default_image_bg);
			name_textview.setText(merchant_obj.getName());
			// The price is prefixed with a yuan sign, e.g. an average price of 50 shows as "¥50".
			avg_textview.setText("¥" + merchant_obj.getAvgPrice());
			cuisine_textview.setText(merchant_obj.getCategories());
			address_textview.setText(merchant_obj.getAddress());
			distance_textview.setText(merchant_obj.getDistance());

			address_textview.setText(merchant_obj.getAddress());

			if (merchant_obj.getFocusStatus().equals("1")) {
				fav_textview.setText(getString(R.string.setting_unfavourite));
			} else {
				fav_textview.setText(getString(R.string.setting_favourite));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Prefers the fetched record and falls back to the intent object, so the go button also
		// works before the fetch has finished.
		go_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent("MERCHANT_SELECT_FINISH");
				if (merchant_info != null) {
					intent.putExtra("MERCHANT_SELECT_FINISH_ID", merchant_info.getId());
					intent.putExtra("MERCHANT_SELECT_FINISH_NAME", merchant_info.getName());
				} else {
					intent.putExtra("MERCHANT_SELECT_FINISH_ID", merchant_obj.getId());
					intent.putExtra("MERCHANT_SELECT_FINISH_NAME", merchant_obj.getName());
				}
				sendBroadcast(intent);
				finish();
			}
		});
	}

	private void getData() {
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
		new Thread(new Runnable() {
			public void run() {
				try {
					// With no known location, "0" is sent for both latitude and longitude.
					String u_lati = "0";
					String u_longi = "0";
					LocationInfo my_position = mapLocMediator.getLocation();
					if (my_position != null) {
						double u_lat = my_position.getLatitude();
						double u_lon = my_position.getLongitude();
						u_lati = String.valueOf(u_lat);
						u_longi = String.valueOf(u_lon);
						if (mapLocMediator.getLocation().getCity() == null) {
							
						}
					}
					// The result is stored in the field before the success message is posted, so
					// bindData on the UI thread sees the new value.
					merchant_info = actionMediator.getMerchant(userMediator.getCurrentUser().getUserId(), u_lati, u_longi, merchant_id);
					mHandler.sendEmptyMessage(MSG_GETLIST_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					// The exception text travels as msg.obj and is shown as the toast text by the
					// MSG_GETLIST_ERROR case.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_GETLIST_ERROR, e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Overwrites the provisional values from initView with the fetched ones and adds the activity
	 * and follower counts, e.g. an ongoing count of 3 shows as "正在进行中的活动(3)".
	 */
	private void bindData() {
		name_textview.setText(merchant_info.getName());
		avg_textview.setText("¥" + merchant_info.getAvgPrice());
		cuisine_textview.setText(merchant_info.getCategories());
		address_textview.setText(merchant_info.getAddress());
		distance_textview.setText(merchant_info.getDistance());

		act_ing_textview.setText("正在进行中的活动(" + merchant_info.getOngoingActionCount() + ")");
		act_finish_textview.setText("已经完成的活动(" + merchant_info.getFinishedActionCount() + ")");
		attent_textview.setText("关注此餐厅的人(" + merchant_info.getFocusCount() + ")");

		asyncImageLoader.displayWithPlaceholder(merchant_info.getPhotoUrl(), sphoto_imageview, R.drawable.default_image_bg);
		// Set here rather than in initView, so dialing uses the fetched telephone number.
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		phone_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + merchant_info.getTelephone()));
				startActivity(intent);
			}
		});

		if (merchant_info.getFocusStatus().equals("1")) {
			fav_textview.setText(getString(R.string.setting_unfavourite));
		} else {
			fav_textview.setText(getString(R.string.setting_favourite));
		}
	}

	/**
	 * Ignored with a toast until the fetch has produced merchant_info, since the request to make
	 * depends on its follow flag.
	 */
	private void setFocus() {
		if (merchant_info == null) {
			ToastUtils.showToast("正在获取信息，请稍候...", context);
			return;
		}
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
		new Thread(new Runnable() {
			public void run() {
				try {
					// A flag of "1" sends getMerchantStatus, and any other value sends
					// getMerchantExtra. The handler flips the flag only after the call returns
					// without an MCException.
					if (merchant_info.getFocusStatus().equals("1")) {
						actionMediator.getMerchantStatus(userMediator.getCurrentUser().getUserId(), merchant_id);
					} else {
						actionMediator.getMerchantExtra(userMediator.getCurrentUser().getUserId(), merchant_id);
					}
					mHandler.sendEmptyMessage(MSG_SETFOCUS_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SETFOCUS_ERROR, e.getMessage()));
				}
			}
		}).start();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 事件：点击返回按钮
	 * 
	 * @param view
	 */
	public void onClickBack(View view) {
		finish();
	}

	/**
	 * 事件：点击粉丝的人数
	 * 
	 * @param view
	 */
	public void OnFanListClick(View view) {
		// Opens the fans list for the fetched merchant's id. Before the fetch completes it only
		// shows the wait toast.
		if (merchant_info == null) {
			ToastUtils.showToast("正在获取信息，请稍候...", context);
		} else {
			Intent intent = new Intent(getApplication(), MerchantFansListActivity.class);
			intent.putExtra("MERCHANT_ID", merchant_info.getId());
			startActivity(intent);
		}
	}

	/**
	 * 事件：活动进行中的活动
	 * 
	 * @param view
	 */
	public void OnActionGoing(View view) {
		if (merchant_info == null) {
			ToastUtils.showToast("正在获取信息，请稍候...", context);
		} else {
			Intent intent = new Intent(getApplication(), ActionListActivity.class);
			// ACTION_LIST_TYPE 0 selects ongoing activities and 1 selects finished ones, as
			// OnActionFinished below uses.
			intent.putExtra("ACTION_LIST_TYPE", 0);
			intent.putExtra("ACTION_LIST_MERCHANT_ID", merchant_info.getId());
			startActivity(intent);

		}
	}

	/**
	 * 事件：已经完成的活动
	 * 
	 * @param view
	 */
	public void OnActionFinished(View view) {
		if (merchant_info == null) {
			ToastUtils.showToast("正在获取信息，请稍候...", context);
		} else {
			Intent intent = new Intent(getApplication(), ActionListActivity.class);
			intent.putExtra("ACTION_LIST_TYPE", 1);
			intent.putExtra("ACTION_LIST_MERCHANT_ID", merchant_info.getId());
			startActivity(intent);
		}
	}

}
