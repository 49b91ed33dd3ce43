/*
 * Collects the fields of a new group activity from several sub-screens and dialogs, then uploads
 * them with two images to create the activity. Each click handler launches a picker with its own
 * request code. onActivityResult copies the returned data into the matching fields and text views,
 * and the time dialog reports back through timeSetCallback. The activity image goes through the
 * gallery or the camera, then CropActivity, before groupAvatarPath is set. publicActivitties joins
 * the contact ids, checkGroupActivititeseInfo requires every field, and
 * PublishActivityInfoRunnable uploads on the app thread pool. mHandler then dismisses the progress
 * dialog and shows the invite dialog or a failure toast.
 */
package com.daldania.xunle.view.groupactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.model.group.Contact;
import com.daldania.xunle.util.DateTimeDialog;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUploadUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.group.PickLocationActivity;
import com.daldania.xunle.view.setting.crop.CropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPublishActivity extends AbstractActivity implements DateTimeDialog.TimeSetCallback<Long>{
	private static final int GROUP_ACTIVITIES_SUCCESS = 1;
	/**
	 * This equals the default msg.what of 0 from obtainMessage, so any message whose what is left
	 * unset is handled as a failure.
	 */
	private static final int GROUP_ACTIVITIES_ERROR = 0;
	/**
	 * Set by createImageFile just before the camera launches. handleCameraPhoto reads it, because
	 * the camera result intent is not used for the path.
	 */
	private String mCurrentPhotoPath = null;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int REQUEST_CAMERA = 11;
	public static final int REQUEST_LOCAL = 22;
	public static final int REQUEST_ZOOM = 33;
	private ImageView avatarImageView; //活动图片
	private String activitiesName; //活动名称
	private String beginTime;//活动时间
	private String costFemale;//女生费用
	private String costMale;//男生费用
	private String mapPath;//经纬度图片
	private String activitiesIntroduce;//活动介绍
	private String groupID;//本群id
	private String uid;//用户id
	/**
	 * Comma-joined contact ids built by publicActivitties, for example "3,7"; this is the value
	 * sent as contact_way.
	 */
	private String contact;//联系方式
	/**
	 * The chosen index from onSetLimit as a string: "0" for the first option and "1" for the
	 * second.
	 */
	private String limitType;//报名限制
	private TextView nameTitleTextView,dateTitleTextView,timeTitleTextView,addressTitleTextView;
	private TextView nameTextView,timeTextView,addressTextView,costTextView,descTextView,limitTextView,contactTextView;
	private TextView publicTextView;
	private final static int REQUEST_LOCATION = 400;
	private final static int INTRODUCE_REQUEST_CODE = 300;
	private final static int CONTACT_REQUEST_CODE = 500;
	private final static int COST_REQUEST_CODE = 600;
	private final static int NAME_REQUEST_CODE = 100;
	/**
	 * lng and lat hold doubles converted to strings in onActivityResult.
	 */
	private String address,lng,lat;
	private String actID;
	private String groupId;
	private ArrayList<Contact> contactList;
	/**
	 * Display text for the chosen contacts, one "name  phone" line per contact.
	 */
	private StringBuilder contactSbuilder;
	/**
	 * Local path returned by CropActivity; it is uploaded as the first image.
	 */
	private String groupAvatarPath;
	private String cityName,cityCode;//城市名称,城市编号
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_activities_publish_activity);
		// findView must run first, because initTitle dereferences publicTextView.
		findView();
		initData();
		initView();
	}
	
	private void initView() {
		initTitle();
	}

	private void initData() {
		// Requires the launching intent to carry extras with the group id; getExtras() is
		// dereferenced directly.
		groupId = getIntent().getExtras().getString("group_profile_info_id");
		uid = userMediator.getCurrentUser().getUid();
	}

	private void findView() {
		avatarImageView = (ImageView)findViewById(R.id.group_activities_image);
		nameTitleTextView = (TextView)findViewById(R.id.group_activities_name_textview);
		dateTitleTextView = (TextView)findViewById(R.id.group_activities_date_textview);
		timeTitleTextView = (TextView)findViewById(R.id.group_activities_time_textview);
		addressTitleTextView = (TextView)findViewById(R.id.group_activities_address_textview);
		nameTextView = (TextView)findViewById(R.id.group_activities_nickname_txt);
		timeTextView = (TextView)findViewById(R.id.group_activities_time_txt);
		addressTextView = (TextView)findViewById(R.id.group_activities_address_txt);
		costTextView = (TextView)findViewById(R.id.group_activities_cost_txt);
		descTextView = (TextView)findViewById(R.id.group_activities_introduce_txt);
		limitTextView = (TextView)findViewById(R.id.group_activities_limit_txt);
		contactTextView = (TextView)findViewById(R.id.group_activities_contact_txt);
		publicTextView = (TextView)findViewById(R.id.title_bar_rightTextview);
	}

	private void initTitle() {
		TextView txt = (TextView)findViewById(R.id.title_bar_centerTextview);
		txt.setText("发布活动");
		publicTextView.setText("发布");
		// The title-bar button and onPublishActivities both go through publicActivitties, so
		// validation and upload follow one path.
		publicTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publicActivitties();
			}
		});
	}

	public void onClickBack(View view)
	{
		finish();
	}
	public void onSetGroupName(View view){
		Intent intent = new Intent(context, GroupActivitiesNameActivity.class);
		// The same editor screen serves both the name and the introduction, and the type flag
		// tells it which one to edit. The current value is passed so the editor can prefill it,
		// and the result comes back under "RESULT_DATA".
		intent.putExtra(GroupActivitiesNameActivity.FROM_ACTIVITIES_TYPE, GroupActivitiesNameActivity.FROM_ACTIVITIES_NAME_TYPE);
		intent.putExtra("DATA_NAME", activitiesName);
		startActivityForResult(intent, NAME_REQUEST_CODE);
	}
	public void onSetGroupIntroduce(View view){//设置活动介绍
		Intent intent = new Intent(context, GroupActivitiesNameActivity.class);
		intent.putExtra(GroupActivitiesNameActivity.FROM_ACTIVITIES_TYPE, GroupActivitiesNameActivity.FROM_ACTIVITIES_INTRODUCE_TYPE);
		intent.putExtra("DATA_INTRODUCE", activitiesIntroduce);
		startActivityForResult(intent, INTRODUCE_REQUEST_CODE);
	}
	public void onPickLocation(View view){//设置活动位置
		Intent intent = new Intent(context, PickLocationActivity.class);
		intent.putExtra(PickLocationActivity.KEY_FROM, PickLocationActivity.FROM_LOCATION_ACTIVITY_MSG);
		startActivityForResult(intent, REQUEST_LOCATION);
	}
	public void onSelectCost(View view){//设置费用
		Intent intent = new Intent(context, CostWheelViewDialog.class);
		startActivityForResult(intent, COST_REQUEST_CODE);
	}
	public void onSelectTime(View view){//设置活动时间
		// The dialog reports the chosen time through timeSetCallback, which this class implements.
		DateTimeDialog dialog=new DateTimeDialog(GroupPublishActivity.this);
		dialog.showDialog();
	}
	public void onSetLimit(View view){//设置报名限制
		final String[] limitStr = {"仅限群内成员", "所有人都可报名"};
		new AlertDialog.Builder(this).setItems(limitStr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				limitTextView.setText(limitStr[which]);
				// Stores the option's position rather than its label. For example, tapping the
				// second option stores "1".
				limitType = String.valueOf(which);
			}
		}).create().show();
	}
	public void onSetContact(View view){//设置联系方式
		Intent intent = new Intent(context, GroupActivitiesContactActivity.class);
		startActivityForResult(intent, CONTACT_REQUEST_CODE);
	}
	public void onPublishActivities(View view){//点击发布活动
		publicActivitties();
		
	}

	private void publicActivitties() {
		StringBuilder builder = new StringBuilder();
		// contact is rebuilt only when contacts exist. With no list it keeps its previous value,
		// which stays null until contacts are chosen, so validation then stops at the contact
		// check.
		if(contactList != null && contactList.size() > 0){
			for (int i = 0; i < contactList.size(); i++) {
				Contact contact = contactList.get(i);
				builder.append(contact.getId() + ",");
			}
			String str = builder.toString();
			// Removes the trailing comma left by the loop. For ids 3 and 7 the builder holds
			// "3,7," and contact becomes "3,7".
			contact = str.substring(0, str.length() - 1);
		}
		if(checkGroupActivititeseInfo()){
			// The progress dialog appears only after validation passes. mHandler dismisses it
			// whatever the outcome.
			ProgressDialogHelper.showProgress("正在申请,请稍后",this);
			MainApplication.getThreadPool().submit(new PublishActivityInfoRunnable());
		}
	}
	
	private class PublishActivityInfoRunnable implements Runnable{//提交活动详细信息线程
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			try {
				// Form keys and values are matched by position; both arrays hold 14 entries and
				// must stay in the same order. groupAvatarPath and mapPath are uploaded as the two
				// images.
				String strResonse = ImageUploadUtil.uploadImagePair(ApiEndpoints.createActUrl(), groupAvatarPath, mapPath,
						new String[]{"group_id","uid","begin_time","name","desc",
						"lng","lat","location","cost_female","cost_male","contact_way","limit_type","city_name","city_code"},
						new String[]{groupId,uid,beginTime,activitiesName,activitiesIntroduce,lng,lat,address,costFemale,costMale,contact,limitType,cityName,cityCode});
				JSONObject jo = new JSONObject(strResonse);
				String data = jo.optString("data");
				// The response's "data" field is itself parsed as a JSON object. If it is missing,
				// optString gives an empty string and parsing throws JSONException.
				JSONObject jobj = new JSONObject(data);
				actID = jobj.optString("act_id");
				// The new activity id is kept in preferences under "act_id" and in actID, which
				// the handler reads for the invite dialog.
				PreferenceHelper.saveString("act_id", actID);
				msg.what = GROUP_ACTIVITIES_SUCCESS;
			} catch (JSONException e) {
				// msg.what stays 0 here, which equals GROUP_ACTIVITIES_ERROR, so a malformed
				// response also shows the failure toast.
				e.printStackTrace();
			} catch (MCException e) {
				e.printStackTrace();
				msg.what = GROUP_ACTIVITIES_ERROR;
			}
			// Sent on every path, so the progress dialog is always dismissed.
			mHandler.sendMessage(msg);
		}
		
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case GROUP_ACTIVITIES_SUCCESS:
				// actID was assigned on the worker thread before the message was sent, so it is
				// already set when the invite dialog is built.
				GroupActivitiesDialog.showInviteDialog(GroupPublishActivity.this,groupId,actID).show();
				
				break;
			case GROUP_ACTIVITIES_ERROR:
				ToastUtils.showToast("提交失败", context);
				break;
				
			default:
				break;
			}
		};
	};
	
	public void onUploadAvatar(View view){//添加活动图片
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.upload_avatar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Position 0 of R.array.upload_avatar opens the gallery and position 1 opens the
				// camera; both results go through CropActivity.
				switch (which) {
				case 0: {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(intent, REQUEST_LOCAL);
				}
					break;

				case 1: {
					dispatchTakePictureIntent();
				}
					break;

				default: {

				}
					break;
				}
			}
		});
		builder.create().show();

	}
	private void handleCameraPhoto() {

		if (mCurrentPhotoPath != null) {
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("path", mCurrentPhotoPath);
			startActivityForResult(intent, REQUEST_ZOOM);
		}
	}
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				Log.e("dispatchTakePictureIntent", ex.getMessage());
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The camera writes the full image into the pre-created file, whose path is
				// already in mCurrentPhotoPath.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_CAMERA);
			}
		}
	}
	/**
	 * 从系统图库中拿到图片的路径
	 */
	private void handleLocalPhoto(Intent data) {
		Uri uri = data.getData();
		String path = null;
		if (uri != null) {
			path = getPathFromUri(uri);

		}
		// Falls back to the URI's own path when the media store lookup returns nothing.
		if (path == null) {
			path = uri.getPath();
		}

		if (path == null) {
			ToastUtils.showToast("文件未找到", GroupPublishActivity.this);

		} else {
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("path", path);
			startActivityForResult(intent, REQUEST_ZOOM);

		}

	}
	/**
	 * Reads the MediaStore DATA column for the URI. It returns null when the query gives no
	 * cursor, the column is absent or there are no rows, and it closes the cursor once read.
	 */
	private String getPathFromUri(Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;

	}
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG" + timeStamp;
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The public Pictures directory is created if it is missing, so createTempFile has a place
		// to write.
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled, so cancelled pickers leave all fields unchanged.
		if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_CANCELED) {// 如果放回码是0就不去相册拿图片了
				return;
			}
			// The camera and gallery branches start CropActivity with REQUEST_ZOOM. The cropped
			// path arrives in a later call to this method.
			if (requestCode == REQUEST_CAMERA) {
				handleCameraPhoto();
			}
			if (requestCode == REQUEST_LOCAL) {
				handleLocalPhoto(data);
			}

			// 剪切完成，回到当前界面，显示自定义的头像
			if (requestCode == REQUEST_ZOOM && resultCode == RESULT_OK) {
				groupAvatarPath = data.getStringExtra("path");
				Uri mUri = Uri.parse(groupAvatarPath);
				avatarImageView.setImageURI(mUri);
			}
			// Name and introduction come back from the same editor under the same key, so only the
			// request code tells them apart.
			if(requestCode == NAME_REQUEST_CODE){
				activitiesName = data.getStringExtra("RESULT_DATA");
				nameTitleTextView.setText(activitiesName);
				nameTextView.setText(activitiesName);
			}else if(requestCode == INTRODUCE_REQUEST_CODE){
				activitiesIntroduce = data.getStringExtra("RESULT_DATA");
				descTextView.setText(activitiesIntroduce);
			}
			if(requestCode == REQUEST_LOCATION){
				String newAddress = data.getStringExtra("address");
				// A missing extra defaults to 0. Appending "" to the double then gives the string
				// "0.0".
				lat = data.getDoubleExtra("Latitude",0) +"";
				lng = data.getDoubleExtra("Longitude", 0) +"";
				mapPath = data.getStringExtra("path");
				cityName = data.getStringExtra("city_name");
				cityCode = data.getStringExtra("city_code");
				Log.i("nnn", "cityName=="+cityName);
				Log.i("nnn", "cityCode=="+cityCode);
				// The address is replaced only by a non-empty value, while coordinates, map image
				// and city fields are always overwritten.
				if(StringUtil.isNotEmpty(newAddress)){
					address = newAddress;
					addressTitleTextView.setText(address);
					addressTextView.setText(address);
				}
			}
			if(requestCode == CONTACT_REQUEST_CODE){
				contactList = (ArrayList<Contact>) data.getSerializableExtra("CONTACT_LIST");
				contactSbuilder = new StringBuilder();
				// Joins one line per contact with newlines between them, so no newline follows the
				// last contact.
				for (int i = 0; i < contactList.size(); i++) {
					Contact contact = contactList.get(i);
					String str = contact.getName()+"  "+contact.getPhone();
					if(i == (contactList.size() -1)){
						contactSbuilder.append(str);
					}else{
						contactSbuilder.append(str+"\n");
					}
					
				}
				contactTextView.setText(contactSbuilder.toString());
			}
			if(requestCode == COST_REQUEST_CODE){
				costMale = data.getStringExtra("cost_male");
				costFemale = data.getStringExtra("cost_female");
				// getCostStr also rewrites the free label to "0" in costMale and costFemale, so
				// the upload sends a number.
				costTextView.setText(getCostStr());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Builds the cost summary and normalizes the fields. For example, male "免费" and female "50"
	 * give "男  免费    女  50元" and set costMale to "0".
	 */
	private String getCostStr(){
		StringBuilder builder = new StringBuilder();
		builder.append("男  ");
		if("免费".equals(costMale)){
			costMale = "0";
			builder.append("免费");
		}else{
			builder.append(costMale+"元");
		}
		builder.append("    女  ");
		if("免费".equals(costFemale)){
			costFemale = "0";
			builder.append("免费");
		}else{
			builder.append(costFemale+"元");
		}
		return builder.toString();
	}
	@Override
	public void timeSetCallback(Long time) {
		// The chosen time is stored as the decimal string of the Long value and sent as
		// begin_time. The three views show it in different date and time formats.
		beginTime =time+"";
		timeTextView.setText(DateUtil.formatChineseDate(time)+DateUtil.formatTimeHourMinute(time));
		dateTitleTextView.setText(DateUtil.formatChineseDate(time)+DateUtil.formatChineseWeekday(time));
		timeTitleTextView.setText(DateUtil.formatTimeHourMinute(time));
	}
	/**
	 * Returns true only when every required field is non-empty. It checks in a fixed order and
	 * toasts only the first missing field. contact must already have been joined by
	 * publicActivitties, which happens just before this call.
	 */
	private boolean checkGroupActivititeseInfo()
	{
		boolean hasError = false;

		if (StringUtil.isEmpty(groupAvatarPath))
		{
			hasError = false;
			ToastUtils.showToastRes(R.string.group_create_avatar_tips, context);
		} else if(TextUtils.isEmpty(activitiesName)){
			hasError = false;
			ToastUtils.showToast("请填写活动名称", context);
		}else if(TextUtils.isEmpty(beginTime)){
			hasError = false;
			ToastUtils.showToast("请设置活动时间", context);
		}else if(TextUtils.isEmpty(address)){
			hasError = false;
			ToastUtils.showToast("请选择活动地点", context);
		}else if(TextUtils.isEmpty(costFemale)){
			hasError = false;
			ToastUtils.showToast("请设置男生消费", context);
		}else if(TextUtils.isEmpty(costMale)){
			hasError = false;
			ToastUtils.showToast("请设置女生消费", context);
		}else if(TextUtils.isEmpty(activitiesIntroduce)){
			hasError = false;
			ToastUtils.showToast("请填写活动介绍", context);
		}else if(TextUtils.isEmpty(limitType)){
			hasError = false;
			ToastUtils.showToast("请设置报名限制", context);
		}else if(TextUtils.isEmpty(contact)){
			hasError = false;
			ToastUtils.showToast("请填写联系方式", context);
		}else{
			hasError = true;
		}
		return hasError;
	}
}
