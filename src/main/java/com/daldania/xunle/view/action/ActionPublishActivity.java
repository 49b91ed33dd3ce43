/*
 * Collects the fields of a new activity post from one form and publishes it. Category ids and a
 * default title come from the launching intent. The option views toggle in radio-like groups, the
 * time buttons hold formatted text, and the theme image comes from a theme picker or from a
 * gallery or camera photo passed through a cropper. On "next" the form is validated and the
 * choices are mapped to numeric code strings. A worker thread then calls the action mediator, and
 * mHandler on the main thread either opens the settings screen with the returned id or shows the
 * error.
 */
package com.daldania.xunle.view.action;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractFragmentActivity;
import com.daldania.xunle.view.common.DateTimePickView;
import com.daldania.xunle.view.common.TextImageMixedView;
import com.daldania.xunle.view.setting.crop.CropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 活动发布页
 */
public class ActionPublishActivity extends AbstractFragmentActivity implements View.OnClickListener
{
	/**
	 * Request codes tell onActivityResult which screen returned; REQUEST_ZOOM is the crop step
	 * that both the gallery and camera paths lead into.
	 */
	public final static int REQUEST_SELECT = 0;
	public final static int REQUEST_LOCAL = 1;
	public final static int REQUEST_CAMERA = 2;
	public final static int REQUEST_ZOOM = 3;
	public final static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Extra keys read in onCreate, which calls getExtras() without a null check, so the launching
	 * intent must carry extras.
	 */
	public static final String CAT_ONE_ID = "cat_one_id";
	public static final String CAT_TWO_ID = "cat_two_id";
	public static final String DEFAULT_TITLE = "default_title";

	/**
	 * Party headcount, default 3, kept inside the picker's 3..50 range and sent only when the type
	 * is party.
	 */
	private int mPartyNum = 3;
	private Context context = this;
	/**
	 * Set by createImageFile just before the camera starts, and read back when the REQUEST_CAMERA
	 * result arrives.
	 */
	private String mCurrentPhotoPath = null;
	private int class_one = 0;
	private int class_two = 0;
	private String action_title = "";
	private String action_id = "";
	private String theme_flag = "1";// 1是主题图文件2位照片
	/**
	 * Stays "0" until a theme or photo is chosen, and is sent as is in that case.
	 */
	private String theme_img = "0";

	private String start_time;
	private String end_time;

	private TextView ControlsThree;
	private LinearLayout LayoutOne;
	/**
	 * Stay "0" when no location is available at publish time.
	 */
	private String lat="0";
	private String lng="0";
	private String location="";
	/**
	 * Filled ("0" and the trimmed address text) only when the place row is visible; otherwise both
	 * are sent as empty strings.
	 */
	private String merchant_id="";
	private String merchant_name="";
	/** 界面控件 */
	private EditText desc_etext; // 描述框
	private EditText title_etext;
	private TextImageMixedView type_date;
	private TextImageMixedView type_party;
	private TextImageMixedView tryst_female;
	private TextImageMixedView tryst_male;
	private TextImageMixedView tryst_any;
	private TextImageMixedView cost_mine;
	private TextImageMixedView cost_other;
	private TextImageMixedView cost_aa;
	private TextImageMixedView cost_manaa;
	private Button act_pub_set_start_time_btn;
	private Button act_pub_set_end_time_btn;
	private EditText act_pub_set_address_edit;
	private ImageView action_select_show_imageview;
	private LinearLayout action_img_layout;
	private RelativeLayout placeLayout;
	private TextView title;

	/** 图片加载器 **/
	private ImageLoader asyncImageLoader;

	/** 数据 */
	private UserMediator userMediator;
	private MapLocMediator mapLocMediator;
	private ActionMediator actionMediator;

	// data
	private String act_title; // 标题
	private String act_type; // 活动类型
	private String obj_gender; // 对象性别
	private String cost_type; // 费用类型

	/**
	 * Posted from the publish thread to mHandler, which branches on them.
	 */
	private static final int MSG_GETLIST_SUCCESS = 1;// 发布成功
	private static final int MSG_GETLIST_ERROR = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_publish);
		Bundle b = this.getIntent().getExtras();
		// getInt yields 0 for a missing key, and 0 matches none of the title branches in initView.
		class_one = b.getInt(CAT_ONE_ID);
		class_two = b.getInt(CAT_TWO_ID);
		action_title = b.getString(DEFAULT_TITLE);
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
		mapLocMediator = (MapLocMediator)MediatorManager.getInstance().getMediator("MapLocMediator");
		actionMediator = (ActionMediator)mediatorManager.getMediator("ActionMediator");
		initView();
		registerBoradcastReceiver();
	}

	public void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MERCHANT_SELECT_FINISH");
	}

	/** 初始化视图 */
	private void initView()
	{
		// 初始化视图
		action_img_layout = (LinearLayout)findViewById(R.id.action_img);
		title = (TextView)findViewById(R.id.title_bar_centerTextview);
		// Values 1 to 8 each pick a title string; any other value leaves the title bar text from
		// the layout.
		if (1 == class_one)
		{
			title.setText(getString(R.string.action_mainmenu_eat));
		}
		else if (2 == class_one)
		{
			title.setText(getString(R.string.action_mainmenu_movie));
		}
		else if (3 == class_one)
		{
			title.setText(getString(R.string.action_mainmenu_sing));
		}
		else if (4 == class_one)
		{
			title.setText(getString(R.string.action_mainmenu_sports));
		}
		else if (5 == class_one)
		{
			title.setText(getString(R.string.action_mainmenu_landscape));
		}
		else if (6 == class_one)
		{
			title.setText(getString(R.string.action_mainmenu_bar));
		}
		else if (7 == class_one)
		{
			title.setText(getString(R.string.action_mainmenu_trip));
		}
		else if (8 == class_one)
		{
			title.setText(getString(R.string.action_mainmenu_custom));
		}
		// 活动
		title_etext = (EditText)findViewById((R.id.act_publish_title_edit));
		// The hint is also the fallback title in onActClickNextBtn when the user types none.
		title_etext.setHint(action_title); // 默认标题
		desc_etext = (EditText)findViewById(R.id.act_pub_remark_edit);
		type_date = (TextImageMixedView)findViewById(R.id.type_date);
		type_party = (TextImageMixedView)findViewById(R.id.type_party);
		tryst_female = (TextImageMixedView)findViewById(R.id.tryst_female);
		tryst_male = (TextImageMixedView)findViewById(R.id.tryst_male);
		tryst_any = (TextImageMixedView)findViewById(R.id.tryst_any);
		cost_mine = (TextImageMixedView)findViewById(R.id.cost_mine);
		cost_other = (TextImageMixedView)findViewById(R.id.cost_other);
		cost_aa = (TextImageMixedView)findViewById(R.id.cost_aa);
		cost_manaa = (TextImageMixedView)findViewById(R.id.cost_manaa);
		act_pub_set_start_time_btn = (Button)findViewById(R.id.act_pub_set_start_time_btn);
		act_pub_set_end_time_btn = (Button)findViewById(R.id.act_pub_set_end_time_btn);
		act_pub_set_address_edit = (EditText)findViewById(R.id.act_pub_restaurant_edit);
		action_select_show_imageview = (ImageView)findViewById(R.id.action_select_show_imageview);
		action_select_show_imageview.setImageResource(R.drawable.act_publish_bg_default); // 默认背景
		ControlsThree = (TextView)findViewById(R.id.ControlsThree);
		LayoutOne = (LinearLayout)findViewById(R.id.LayoutOne);
		placeLayout = (RelativeLayout)findViewById(R.id.ControlsSeven);
		// 异步加载图片
		asyncImageLoader = ImageLoader.getInstance();
		asyncImageLoader.bind(action_img_layout, null);

		// Hiding the place row also skips the address check in onActClickNextBtn, because that
		// check keys on the row's visibility.
		if (7 == class_one)// 旅行
		{
			placeLayout.setVisibility(View.GONE);
		}
		updateCostTypeShow();
	}

	/**
	 * For a date, the "manaa" cost option is hidden and "other" shown; if "manaa" was checked it
	 * moves to "mine", so a hidden option is not left as the choice in that case.
	 */
	private void updateCostTypeShow()
	{
		if (type_date.getCheckStatus()) // 选中约会
		{
			cost_manaa.setVisibility(View.GONE);
			cost_other.setVisibility(View.VISIBLE);
			if (cost_manaa.getCheckStatus())
			{
				cost_manaa.setCheckStatus(false);
				cost_mine.setCheckStatus(true);
			}
		}
		else
		// 聚会
		{
			cost_manaa.setVisibility(View.VISIBLE);
			cost_other.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared click handler for all option views; each if-chain checks one view and unchecks the
	 * rest of its group, so only the group containing the clicked view changes. It ends by
	 * re-syncing the cost options with the current type.
	 */
	public void onActClickTextImageMixedView(View view)
	{
		if (view == type_date) // 约会
		{
			type_date.setCheckStatus(true);
			type_party.setCheckStatus(false);
			// Resets the party label, dropping any "(n)" count added by the picker.
			type_party.setText(context.getString(R.string.party));
			ControlsThree.setVisibility(View.VISIBLE);
			LayoutOne.setVisibility(View.VISIBLE);
		}
		else if (view == type_party) // 聚会
		{
			type_date.setCheckStatus(false);
			type_party.setCheckStatus(true);
			ControlsThree.setVisibility(View.GONE);
			LayoutOne.setVisibility(View.GONE);
			// Opens the picker on every party click, starting at the current count, with a range
			// of 3 to 50.
			showNumber1Dialog(mPartyNum, 50, 3);
		}

		if (view == tryst_female) // 女:0; 男:1; 不限:2
		{
			tryst_female.setCheckStatus(true);
			tryst_male.setCheckStatus(false);
			tryst_any.setCheckStatus(false);
		}
		else if (view == tryst_male)
		{
			tryst_female.setCheckStatus(false);
			tryst_male.setCheckStatus(true);
			tryst_any.setCheckStatus(false);
		}
		else if (view == tryst_any)
		{
			tryst_female.setCheckStatus(false);
			tryst_male.setCheckStatus(false);
			tryst_any.setCheckStatus(true);
		}

		if (view == cost_mine) // 自己:1; 对方:2; AA:3; cost_manaa:4
		{
			cost_mine.setCheckStatus(true);
			cost_other.setCheckStatus(false);
			cost_aa.setCheckStatus(false);
			cost_manaa.setCheckStatus(false);
		}
		else if (view == cost_other)
		{
			cost_mine.setCheckStatus(false);
			cost_other.setCheckStatus(true);
			cost_aa.setCheckStatus(false);
			cost_manaa.setCheckStatus(false);
		}
		else if (view == cost_aa)
		{
			cost_mine.setCheckStatus(false);
			cost_other.setCheckStatus(false);
			cost_aa.setCheckStatus(true);
			cost_manaa.setCheckStatus(false);
		}
		else if (view == cost_manaa)
		{
			cost_mine.setCheckStatus(false);
			cost_other.setCheckStatus(false);
			cost_aa.setCheckStatus(false);
			cost_manaa.setCheckStatus(true);
		}
		updateCostTypeShow();
	}

	/**
	 * 开始时间选择按钮
	 */
	@SuppressLint("NewApi")
	public void onActClickStartTimeBtn(View view)
	{
		// An empty button seeds the picker with the current time, in the same pattern that getTime
		// later parses.
		String s = (String)act_pub_set_start_time_btn.getText();
		if (s == null || s.isEmpty())
		{
			s = getFormatCurrentTime();
		}
		DateTimePickView dt = new DateTimePickView(this, s);
		dt.dateTimePicKDialog(act_pub_set_start_time_btn);
	}

	/**
	 * 结束时间选择按钮
	 */
	@SuppressLint("NewApi")
	public void onActClickEndTimeBtn(View view)
	{
		// The end picker is seeded from the start button's text, so it opens at the chosen start
		// time.
		String s = (String)act_pub_set_start_time_btn.getText();
		if (s == null || s.isEmpty())
		{
			s = getFormatCurrentTime();
		}
		DateTimePickView dt = new DateTimePickView(this, s);
		dt.dateTimePicKDialog(act_pub_set_end_time_btn);
	}

	/**
	 * 选择主题图片
	 * 
	 * @param view
	 */
	public void onActClickSelectThemeBtn(View view)
	{
		Intent intent = new Intent();
		intent.setClass(context, ActionPublishSelectThemeActivity.class); // 选择theme
		intent.putExtra("ACTION_ONE_MENU_TYPE", class_one);
		intent.putExtra("ACTION_TWO_MENU_TYPE", class_two);
		// The picker's result returns under REQUEST_SELECT with url, fname and suffix extras.
		this.startActivityForResult(intent, REQUEST_SELECT);
	}

	/**
	 * 点击下一步按钮处理：先验证局的时间范围，跳转到下一个界面
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public void onActClickNextBtn(View view)
	{
		// 验证数据
		String act_desc = desc_etext.getText().toString();
		// Checks run in order (description, start, end, address); the first failure shows a toast
		// and returns before any publish.
		if (act_desc == null || act_desc.isEmpty())
		{
			Toast.makeText(context, "活动描述不能为空哦，亲！", Toast.LENGTH_SHORT).show();
			desc_etext.requestFocus();
			return;
		}
		String s = (String)act_pub_set_start_time_btn.getText();
		if (s == null || s.isEmpty())
		{
			Toast.makeText(context, "开始时间不能为空哦，亲！", Toast.LENGTH_SHORT).show();
			act_pub_set_start_time_btn.requestFocus();
			return;
		}
		String e = (String)act_pub_set_end_time_btn.getText();
		if (e == null || e.isEmpty())
		{
			Toast.makeText(context, "结束时间不能为空哦，亲！", Toast.LENGTH_SHORT).show();
			act_pub_set_end_time_btn.requestFocus();
			return;
		}
		
		if (placeLayout.getVisibility() == View.VISIBLE)
		{
			if(act_pub_set_address_edit.getText() == null || act_pub_set_address_edit.getText().toString().trim().length() == 0)
			{
				Toast.makeText(context, "活动地点不能为空哦，亲！", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				merchant_id="0";
				merchant_name= act_pub_set_address_edit.getText().toString().trim();
			}
		}
		
		// 取开始和结束时间
		start_time = getTime(s);
		end_time = getTime(e);
		act_title = title_etext.getText().toString();
		if (act_title == null || act_title.isEmpty()) // 没有设置标题，则用系统标题
		{
			act_title = (String)title_etext.getHint();
		}		
		//获取定位信息
        LocationInfo location = mapLocMediator.getLocation();
        if(location != null)
        {
	        double currentLat = location.getLatitude();
	        double currentLon = location.getLongitude();
	        lat = String.valueOf(currentLat);		     
	        lng =String.valueOf(currentLon);
	        this.location= mapLocMediator.getLocation().getAddr();
	        if(this.location == null)this.location = "";
        }

		// 类型
		act_type = "1";
		if (type_party.getCheckStatus())
		{
			act_type = "2";
		}
		// 性别
		obj_gender = "0";
		if (tryst_male.getCheckStatus())
		{
			obj_gender = "1";
		}
		else if (tryst_any.getCheckStatus())
		{
			obj_gender = "2";
		}
		// 费用
		cost_type = "1";
		if (cost_other.getCheckStatus())
		{
			cost_type = "2";
		}
		else if (cost_aa.getCheckStatus())
		{
			cost_type = "3";
		}
		else if (cost_manaa.getCheckStatus())
		{
			cost_type = "4";
		}
		// The progress dialog is dismissed only in mHandler, when a result message arrives.
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);

		// The mediator call runs off the main thread; the values it sends were all read from the
		// views above, before the thread starts.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A date always sends 2; a party sends mPartyNum, so a picker set to 5 sends
					// "5".
					int default_party_number = 2;
					if (act_type.equals("2")) // 聚会
					{
						default_party_number = mPartyNum;
					}
					else
					{
						default_party_number = 2;
					}

					// 发布活动 返回活动ID
					action_id = actionMediator.publishAction(userMediator.getCurrentUser().getUid(), 
							act_title, theme_flag, theme_img, lat, lng, ActionPublishActivity.this.location, act_desc, start_time, end_time, 
							act_type, obj_gender, cost_type, class_one + "", class_two + "", default_party_number + "",
							merchant_id, merchant_name);
					mHandler.sendEmptyMessage(MSG_GETLIST_SUCCESS);
				}
				catch (MCException ex)
				{
					ex.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(MSG_GETLIST_ERROR, ex.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * 上传图片从相册或者拍照
	 * 
	 * @param view
	 */
	public void onActClickGetLocPhotoBtn(View view)
	{
		// The list items come from a resource array; the switch treats index 0 as the gallery and
		// 1 as the camera.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(R.array.upload_avatar, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:// 从图库选择
				{
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(intent, REQUEST_LOCAL);
				}
					break;
				case 1:// 拍照
				{
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Ensure that there's a camera activity to handle the
					// intent
					if (takePictureIntent.resolveActivity(context.getPackageManager()) != null)
					{
						// Create the File where the photo should go
						File photoFile = null;
						try
						{
							// Besides creating the file, this sets mCurrentPhotoPath; on
							// IOException the camera is not started.
							photoFile = createImageFile();
						}
						catch (IOException ex)
						{
							Log.e("dispatchTakePictureIntent", ex.getMessage());
						}
						// Continue only if the File was successfully created
						if (photoFile != null)
						{
							// With EXTRA_OUTPUT the camera writes into the file, so the result is
							// found through mCurrentPhotoPath rather than the returned intent.
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							startActivityForResult(takePictureIntent, REQUEST_CAMERA);
						}
					}
				}
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onClickBack(View v)
	{
		finish();
	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 // Only RESULT_OK is handled; a cancelled pick, capture or crop leaves the theme fields
		 // unchanged.
		 switch (resultCode)
		 {
		 case RESULT_OK:
			 {
			 if (requestCode == REQUEST_SELECT) // 选择主题图片
			 {
			 Bundle bb = data.getExtras();
			 String url = bb.getString("url");
			 String fname = bb.getString("fname");
			 String suffix = bb.getString("suffix");
			 // The full URL is url + fname + "." + suffix, e.g. "a/", "b", "png" gives "a/b.png",
			 // while theme_img keeps only "b".
			 String imgurl = url + fname + "." + suffix;
			 asyncImageLoader.displayWithPlaceholder(imgurl, action_select_show_imageview,
			 R.drawable.act_publish_bg_default);
			 theme_flag = "1"; // 主题
			 theme_img = fname;
			 }
			 else
			 if (REQUEST_LOCAL == requestCode) // 相册
			 {
			 // The path comes first from the media store's data column, then from the URI's own
			 // path; if both fail, a toast is shown and no crop starts.
			 Uri selectedImage = data.getData();
			 String path = null;
			 if (selectedImage != null)
			 {
			 path = getPathFromUri(selectedImage);
			 }
			 if (path == null && selectedImage != null)
			 {
			 path = selectedImage.getPath();
			 }
			 if (path == null)
			 {
			 ToastUtils.showToast("获取图像失败！", this);
			 return;
			 }
			 // Gallery and camera images both go to the cropper with is_publish set, and its
			 // result returns as REQUEST_ZOOM.
			 Intent intent = new Intent(this, CropActivity.class);
			 intent.putExtra("path", path);
			 intent.putExtra("is_publish", true);
			 startActivityForResult(intent, REQUEST_ZOOM);
			 }
			 else
			 if (REQUEST_CAMERA == requestCode) // 拍照
			 {
			 if (mCurrentPhotoPath != null)
			 {
			 // 启动裁剪
			 Intent intent = new Intent(context, CropActivity.class);
			 intent.putExtra("path", mCurrentPhotoPath);
			 intent.putExtra("is_publish", true);
			 startActivityForResult(intent, REQUEST_ZOOM);
			 }
			 else
			 {
			 ToastUtils.showToast("获取图像失败！", this);
			 }
			 }
			 else
			 if (REQUEST_ZOOM == requestCode) // 裁剪完毕的回调
			 {
			 String path = data.getStringExtra("path");
			 Uri image =Uri.parse(path);
			 // Clearing first makes the ImageView reload, because setImageURI does nothing when
			 // given the URI it already shows.
			 action_select_show_imageview.setImageURI(null);
			 action_select_show_imageview.setImageURI(image);
			 theme_flag = "2"; // 本地型
			 theme_img = path;
			 }
			 }
		 break;
		 default:
			 break;
		 }
	 }

	/** 获取当前时刻 */
	private String getFormatCurrentTime()
	{
		Calendar calendar = Calendar.getInstance();
		// The pattern must stay identical to the one in getTime, or the button text will not parse
		// at publish time.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String s = formater.format(calendar.getTime());
		return s;
	}

	private String getTime(String dateStr)
	{
		String rst = null;
		SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		try
		{
			// Parses to epoch milliseconds and keeps the first 10 digits, i.e. seconds, for any
			// 13-digit millisecond value: 1400000000000 ms becomes "1400000000".
			String timelong = String.valueOf(formater.parse(dateStr).getTime()).substring(0, 10);
			rst = timelong;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rst;
	}

	private String getPathFromUri(Uri uri)
	{
		String path = null;
		// The audio and image DATA constants name the same media-store column, so this projection
		// fits image URIs.
		String[] projection = { MediaStore.Audio.Media.DATA };
		Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null)
		{
			try
			{
				int col_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// A missing column (-1) or an empty cursor leaves path null, and the caller then
				// falls back to uri.getPath().
				if (col_index >= 0 && cursor.moveToFirst())
				{
					path = cursor.getString(col_index);
				}
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return path;
	}

	private File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = "JPEG" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The public pictures directory is created if missing; createTempFile inserts generated
		// characters between prefix and suffix, so each capture gets its own file.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		if (!storageDir.exists())
		{
			storageDir.mkdirs();
		}
		File image = File.createTempFile(timeStamp, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		// Save a file: path for use with ACTION_VIEW intents
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/** 处理发布结果 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			ProgressDialogHelper.dismissProgress();
			switch (msg.what)
			{
			case MSG_GETLIST_SUCCESS:
			{
				Intent intent = new Intent();
				// Passes the new id to the settings screen and finishes this form, so Back does
				// not return to it.
				intent.setClass(context.getApplicationContext(), ActionPublishSettingBeanActivity.class);
				intent.putExtra("ACTION_ID", action_id);
				context.startActivity(intent);
				finish();
			}
				break;
			case MSG_GETLIST_ERROR:
			{
				ToastUtils.showToast(msg.obj.toString(), context);
			}
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Shows the picker only on API 11 and above; on older versions nothing appears and mPartyNum
	 * stays as it was.
	 */
	@TargetApi(11)
	private void showNumber1Dialog(int defValue, int maxValue, int minValue)
	{
		final NumberPicker mNumberPicker;
		if (Build.VERSION.SDK_INT >= 11) // API 11 及以上
		{
			mNumberPicker = new NumberPicker(context);
			mNumberPicker.setMaxValue(maxValue);
			mNumberPicker.setMinValue(minValue);
			// Displayed values must have exactly max - min + 1 entries, so for 3..50 this is 48
			// strings, "3" to "50".
			mNumberPicker.setDisplayedValues(getNumberDisplay(maxValue, minValue)); // 默认显示
			mNumberPicker.setValue(defValue);
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setView(mNumberPicker);
			b.setNegativeButton("取消", null);
			b.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The count is saved only on confirm; after a cancel, mPartyNum keeps its old
					// value while the label stays plain, since the party click already removed the
					// suffix.
					mPartyNum = mNumberPicker.getValue();
					type_party.setText(context.getString(R.string.party) + "(" + mPartyNum + ")");
				}
			});
			b.create().show();
		}
	}

	/*
	 * 获取数组长度
	 */
	public int getArrayLength(int max, int min)
	{
		// Inclusive count of the range, e.g. 50 - 3 + 1 = 48.
		return max - min + 1;
	}

	/*
	 * 获取对应的展示数字
	 */
	public String[] getNumberDisplay(int maxValue, int minValue)
	{
		String[] displayedValues = new String[getArrayLength(maxValue, minValue)];
		for (int i = minValue, j = 0; i <= maxValue; i++, j++)
		{
			displayedValues[j] = new StringBuilder(i + "").toString();
		}
		return displayedValues;
	}

	/*
	 * 获取数字在数组中的下标
	 */
	public int getIndexByNumber(int selectedNum, int maxValue, int minValue)
	{
		// Index is the offset from the minimum, e.g. 5 with min 3 gives index 2; getNumberByIndex
		// reverses it (3 + 2 = 5).
		return selectedNum - minValue;
	}

	/*
	 * 获取下标在数组中的数字
	 */
	public int getNumberByIndex(int index, int maxValue, int minValue)
	{
		return minValue + index;
	}
}
