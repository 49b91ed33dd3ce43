/*
 * Builds the "me" screen, showing the current user's profile, counters and notification badges,
 * and routing taps to the other screens. Each time the screen resumes, it shows the cached user at
 * once and starts a pool task that refreshes the profile. That task posts to mHanlder, which
 * redraws on the main thread. FeedbackBroadcastReceiver listens for two app broadcasts from
 * onCreate until onDestroy and redraws the badges from preferences keyed by user id. Some click
 * handlers reset those preferences and send a broadcast so the receiver picks up the change.
 */
package com.daldania.xunle.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.friendRing.NewNotice;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.ShareUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.action.ActionListActivity;
import com.daldania.xunle.view.dynamic.DynamicTimelineActivity;
import com.daldania.xunle.view.nearby.VisitorActivity;
import com.daldania.xunle.view.setting.friends.FansActivity;
import com.daldania.xunle.view.setting.friends.FavouriteActivity;
import com.daldania.xunle.view.setting.friends.FriendRingActivity;
import com.daldania.xunle.view.setting.profile.ProfileActivity;
import com.daldania.xunle.view.umeng.ConversationActivity;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;

/**
 * 设置页面
 */
public class SettingsActivity extends AbstractActivity {
	
	/**
	 * Alias of the activity itself, used by the handler and the avatar click listener, where
	 * "this" would be the inner object.
	 */
	private Context 			context = this;
	private UserMediator		userMediator;
	private MapLocMediator 		mMapLocMediator;
	private ImageButton 		backImageButton;
	private TextView 			titleTextView;
	private TextView 			beansTextView;
	private TextView 			integralTextView;
	private TextView 			setting_location;
	private TextView			setting_age_textview;
	private TextView 			dynamicNumTextView;
	private TextView 			atterNumTextView;
	private TextView 			fansNumTextView;
	private	TextView				fansTipsTextview;//粉丝通知数字
	private ImageView 			avatarImageView;
	private TextView			dynamicCommNumTextView;				//动态评论数
	private LinearLayout 		headerLayout;
	private ImageView 			dynamicAvatarImageView;
	private ImageView			settingTipsImageView;//设置升级图标
	private FrameLayout 		dynamicFrameLayout;
	private TextView 			feedTipTextView;							//反馈
	private String				fansCount;	//粉丝数
	private TextView			visitorCountTextView;					//新访客标签
	private ImageView			visitorArrowImageView;				//新访客箭头图标
	private TextView			actLaunchTextVew;							//我发出的活动提醒数量
	private TextView 			actMyJoinTextView;						//我参与的活动提醒数量
	private TextView			actMySignTextView;						//我允诺的活动提醒数量
	private TextView			actMyCollectTextView;					//我收藏的活动的提醒数量
	
	/**
	 * Values for Message.what posted by GetUserInfoTask; the error message also carries the server
	 * error code in arg1.
	 */
	private static final int MSG_GETDATA_SUCCESS = 1;             //获取成功消息常量。
	private static final int MSG_GETDATA_ERROR = -1;          //获取失败消息常量。
	private ShareUtil shareUtil = null;
	
	/**
	 * 控制更新页面的ui handler
	 */
	private Handler mHanlder = new Handler(){

		// Created with the no-argument Handler constructor in a field initializer, so it runs on
		// the thread that built the activity. This lets the worker thread hand results here
		// instead of touching views itself.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case MSG_GETDATA_SUCCESS:
                refreshData();
                break;
            case MSG_GETDATA_ERROR:

                int errorCode = msg.arg1;
                ToastUtils.showErrorToast(errorCode, context);
                break;
			}

		}
		
	};
	
	
	/**
	 * 反馈广播接收处理类
	 */
	private FeedbackBroadcastReceiver feedbackBroadcastReceiver;

	/**
	 * Receives both notice actions registered in registerBroadcastReceiver. The two action checks
	 * are independent, and an intent that matches neither changes nothing.
	 */
	public class FeedbackBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UserMediator.MESSAGE_NOTICE_ACTION.equals(intent.getAction())) {
				//收到友盟反馈消息提示
				int messageTipNum = PreferenceHelper.getInt(userMediator.getUserId(),"umengFbNum", 0);
				// Counts are read from preferences for the current user id rather than from the
				// intent, so senders such as onClickVisitor only save a value and broadcast an
				// empty intent. Missing keys default to 0 or false, which hides the badge.
				int dynamicCommNum = PreferenceHelper.getInt(userMediator.getUserId(),"newDynamic_comments", 0);
				int fansCount = PreferenceHelper.getInt(userMediator.getUserId(),"newFans", 0);
				boolean isUpdate = PreferenceHelper.getBoolean(userMediator.getUserId(),"update_version", false);
				
				TipsUtils.showTipsCountView(messageTipNum,feedTipTextView);
				TipsUtils.showTipsCountView(dynamicCommNum,dynamicCommNumTextView);
				TipsUtils.showTipsCountView(fansCount,fansTipsTextview);
				TipsUtils.showTipView(isUpdate,settingTipsImageView);
				
			}
			
			if(UserMediator.DYNAMIC_NEW_NOTICE_ACTION.equals(intent.getAction())){
				//收到新访客通知
				NewNotice newNotice = intent.getParcelableExtra("dynamicNum");
				// A missing extra or a zero count hides the visitor label, but the arrow stays
				// visible in both branches. For example, a count of 3 shows the label with 3 in
				// it.
				if(newNotice != null && newNotice.getVisitorCount() > 0) {
					DebugLog.logInfo("-----------------------------update new visitor!!! VISIBLE");
					visitorArrowImageView.setVisibility(View.VISIBLE);
					visitorCountTextView.setVisibility(View.VISIBLE);
					visitorCountTextView.setText("有"+ newNotice.getVisitorCount() +"个新访客");
				} else {
					visitorArrowImageView.setVisibility(View.VISIBLE);
					visitorCountTextView.setVisibility(View.GONE);
					DebugLog.logInfo("-----------------------------update new visitor!!! gone");
				}
				
				// A null notice is passed on as is; updateDynamicInfo treats it like a zero count
				// and hides the frame.
				updateDynamicInfo(newNotice);
				
			}
		}
	}

	/**
	 * The receiver object is built once and reused. Registration happens only from onCreate and is
	 * paired with the unregister in onDestroy.
	 */
	private void registerBroadcastReceiver() {
		if (feedbackBroadcastReceiver == null) {
			feedbackBroadcastReceiver = new FeedbackBroadcastReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UserMediator.MESSAGE_NOTICE_ACTION);
		intentFilter.addAction(UserMediator.DYNAMIC_NEW_NOTICE_ACTION);
		registerReceiver(feedbackBroadcastReceiver, intentFilter);
	}

	private void unRegisterBroadcastReceiver() {
		unregisterReceiver(feedbackBroadcastReceiver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_new);
		MainApplication.getInstance().registerActivity(this);
		initMediator();
		initView();
		// Registered after initMediator and initView, because onReceive dereferences userMediator
		// and the badge views.
		registerBroadcastReceiver();
		// Created last; onActivityResult checks it for null before forwarding share results.
		shareUtil = new ShareUtil(this);
	}

	private void initMediator() {
		// Both mediators are looked up by string name and cast, so the names must match the
		// registered mediator types.
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		mMapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
	}

	private void initView() {
		
		headerLayout = (LinearLayout) findViewById(R.id.layout_header_all_view);
		headerLayout.setBackgroundResource(R.drawable.setting_header_bg);	
		backImageButton = (ImageButton) findViewById(R.id.title_bar_leftImageButton);
		backImageButton.setVisibility(View.GONE);
		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		// Placeholder title, replaced by the nickname once refreshData finds a current user.
		titleTextView.setText("我");
		beansTextView = (TextView) findViewById(R.id.setting_beans_textview);
		integralTextView = (TextView) findViewById(R.id.setting_integral);
		setting_location = (TextView) findViewById(R.id.setting_location);
		setting_age_textview=(TextView) findViewById(R.id.setting_age_textview);
		dynamicNumTextView = (TextView) findViewById(R.id.setting_dynamic_num);
		atterNumTextView = (TextView) findViewById(R.id.setting_atter_num);
		fansNumTextView = (TextView) findViewById(R.id.setting_fans_num);
		fansTipsTextview = (TextView) findViewById(R.id.setting_fansnotice);
		avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
		dynamicCommNumTextView = (TextView) findViewById(R.id.setting_dynamicComm_num);
		dynamicAvatarImageView = (ImageView) findViewById(R.id.dynamic_avatar);
		settingTipsImageView = (ImageView) findViewById(R.id.setting_tips);
		
		dynamicFrameLayout = (FrameLayout) findViewById(R.id.dynamic_publish_frame);
		visitorCountTextView = (TextView) findViewById(R.id.visitor_tag);
		visitorArrowImageView = (ImageView) findViewById(R.id.visitor_arrow);
		
		this.actLaunchTextVew = (TextView) findViewById(R.id.setting_mylanuch_textview);	//我发出的活动提醒数量
		this.actMyJoinTextView = (TextView) findViewById(R.id.setting_myjoin_textview);	//我参与的活动提醒数量
		this.actMySignTextView = (TextView) findViewById(R.id.setting_mysign_textview);	//我允诺的活动提醒数量
		this.actMyCollectTextView = (TextView) findViewById(R.id.setting_mycollect_textview);	//我收藏的活动的提醒数量
	}
	
	/**
	 * Copies the in-memory current user into the views. It runs once directly from onResume and
	 * again through the handler after the background refresh. With no current user it changes
	 * nothing, so the views keep their layout defaults.
	 */
	public void refreshData(){
		final User user = userMediator.getCurrentUser();
		if(user != null){
			titleTextView.setText(user.getNickname());
			beansTextView.setText(getString(R.string.setting_beans) + user.getBeans());
			integralTextView.setText(getString(R.string.setting_integration) + user.getIntegration());
			
			//头像
			String imageUrl=ImageUrlUtil.getAvatarUrl150(user.getUid(),user.getAvatar());
			avatarImageView.setTag(imageUrl);
			ImageLoader.getInstance().displayWithPlaceholder(imageUrl, avatarImageView, R.drawable.avatar_default);
			// The listener is replaced on every refresh and captures this refresh's user. A tap
			// opens the viewer with the avatar as a one-element image array shown at index 0.
			avatarImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, ViewImagesChatActivity.class);
					intent.putExtra("uid", user.getUid());
					intent.putExtra("images",new String[]{user.getAvatar()});
					intent.putExtra("showIndex", 0);
					intent.putExtra("did","");
					intent.putExtra("fromFlag",2);
					context.startActivity(intent);
				}
			});
			setting_location.setText(user.getLocation());
			setting_age_textview.setText(user.getAge()+"  ");
			dynamicNumTextView.setText(user.getDynamicCount()+"");
			atterNumTextView.setText(user.getAttentionCount()+"");
			// Kept as a string for onClickFans; it stays null until a refresh finds a user.
			fansCount = String.valueOf(user.getFansNum());
			fansNumTextView.setText(user.getFansNum() + "");
			
			//显示新访客数
			if(PreferenceHelper.getInt(user.getUid(), "new_visitor_notice", 0) > 0){
				// Uses the same stored counter that onClickVisitor resets to 0. For example, a
				// stored 2 shows the label with 2 in it.
				visitorArrowImageView.setVisibility(View.VISIBLE);
				visitorCountTextView.setVisibility(View.VISIBLE);
				visitorCountTextView.setText("有"+PreferenceHelper.getInt(user.getUid(), "new_visitor_notice", 0)+"个新访客");
			}else{
				visitorArrowImageView.setVisibility(View.VISIBLE);
				visitorCountTextView.setVisibility(View.GONE);
			}
			
			//活动相关信息
			actLaunchTextVew.setText(getString(R.string.setting_mylanuch_txt) + "(" + user.getLaunchCount() + ")");	//我发出的提醒数量
			// Each activity row shows its label followed by the count in parentheses; a join count
			// of 4 appends "(4)".
			actMyJoinTextView.setText(getString(R.string.setting_myjoin_txt) + "(" + user.getJoinCount() + ")");	//我参与的提醒数量
			actMySignTextView.setText(getString(R.string.setting_mysign_txt) + "(" + user.getSignCount() + ")");	//我允诺的提醒数量
			actMyCollectTextView.setText(getString(R.string.setting_mycollect_txt) + "(" + user.getCollectCount() + ")");	//我收藏过的提醒数量
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver stays active while other
		// screens are on top.
		unRegisterBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//获取用户信息
		MainApplication.getThreadPool().submit(new GetUserInfoTask());
		
		// Shows cached data at once; the task submitted above triggers a second refreshData
		// through the handler when it finishes.
		refreshData();
	}

	/**
	 * 更新动态消息提醒
	 * @param newnotice
	 */
	private void updateDynamicInfo(NewNotice newnotice) {
		// The publish frame and notifying user's avatar appear only for a positive dynamic count;
		// otherwise the frame is hidden.
		if(newnotice != null && newnotice.getDynamicCount()> 0){
			dynamicFrameLayout.setVisibility(View.VISIBLE);
			String url = ImageUrlUtil.getAvatarUrl150(newnotice.getUid(), newnotice.getAvatar());
			ImageLoader.getInstance().displayWithPlaceholder(url, dynamicAvatarImageView,R.drawable.avatar_default);
			
		}else{
			dynamicFrameLayout.setVisibility(View.GONE);
		}
	}

	public void onVIPClick(View v) {
	}

	public void onClickFav(View v) {
		startActivity(new Intent(this, FavouriteActivity.class));
	}
	public void onClickFans(View v) {
		Intent intent = new Intent(this, FansActivity.class);
		// Passes the last fan count seen by refreshData, which is null if no refresh found a user.
		intent.putExtra("fansCount", fansCount);
		startActivity(intent);
	}


	public void onClickFriendRing(View v) {
		startActivity(new Intent(this, FriendRingActivity.class));
		// Hides the new-dynamic frame as soon as the ring is opened, without waiting for a new
		// notice.
		dynamicFrameLayout.setVisibility(View.GONE);
	}

	public void onClickVisitor(View v) {
		visitorArrowImageView.setVisibility(View.VISIBLE);
		visitorCountTextView.setVisibility(View.GONE);
		// Clears the stored visitor count before broadcasting, so this and other receivers reread
		// 0 and drop the visitor badge.
		PreferenceHelper.saveInt(userMediator.getUserId(), "new_visitor_notice", 0);
		sendBroadcast(new Intent(UserMediator.MESSAGE_NOTICE_ACTION));
		startActivity(new Intent(this, VisitorActivity.class));
	}


	public void onClickProfile(View v) {
		startActivity(new Intent(this, ProfileActivity.class));
	}


	public void onClickBuy(View v) {
		startActivity(new Intent(this, BuyFlowersActivity.class));
	}

	public void onClickExchange(View v) {
		startActivity(new Intent(this, ExchangeActivity.class));
	}

	public void onClickMyTimeline(View v) {
		Intent intent = new Intent(this,DynamicTimelineActivity.class);
		// Opens the timeline for the signed-in user's own id.
		intent.putExtra("UID", userMediator.getUserId());
		startActivity(intent);
	}
	
	/**
	 * 免费赠送花花列表
	 * @param v
	 */
	public void onFreeFlower(View v){
		// Saves a long under the current user's "news_id" key, then broadcasts so receivers reread
		// the stored tip values before the list opens.
		PreferenceHelper.saveLong(userMediator.getCurrentUser().getUid(), "news_id", userMediator.getCurrentUser().calculateAge());
		sendBroadcast(new Intent(UserMediator.MESSAGE_NOTICE_ACTION));
		startActivity(new Intent(this,FreeFlowerListActivity.class));
	}
	
	/**
	 * 设置个人信息的 
	 * @param v
	 */
	public void onClickSettingPersonal(View v){
		startActivity(new Intent(this,SettingPersonalActivity.class));
	}

	
	public void onClickShare(View v){
		User user = userMediator.getCurrentUser();
		if( user != null){
			try {
				// The shared title is the installed app's label. If the package lookup throws, the
				// stack trace is printed and nothing is shared.
				String appName = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).applicationInfo.loadLabel(getPackageManager()).toString();
				shareUtil.shareToAllPlatforms(this, appName, getString(R.string.app_share_desc),user.getShareUrl(), user.getShareImageUrl());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void onClickFeedback(View v){
		startActivity(new Intent(this, ConversationActivity.class));
	}
	
	/**
	 * 显示我发出的提醒
	 * @param v
	 */
	public void onClickLanuch(View v){
		//显示我的更多发出的列表
		Intent intent = new Intent(getApplication(), ActionListActivity.class);
		// The integer under ACTION_LIST_TYPE picks which list ActionListActivity shows: 2
		// launched, 3 joined, 4 promised, 5 collected.
		intent.putExtra("ACTION_LIST_TYPE", 2);
		startActivity(intent);
	}
	/**
	 * 显示我参与的提醒
	 * @param v
	 */
	public void onClickJoin(View v){
		//显示我参与的列表
		Intent intent = new Intent(getApplication(), ActionListActivity.class);
		intent.putExtra("ACTION_LIST_TYPE", 3);
		startActivity(intent);
	}
	/**
	 * 显示我允诺的提醒
	 * @param v
	 */
	public void onClickSign(View v){
		//显示我允诺的列表
		Intent intent = new Intent(getApplication(), ActionListActivity.class);
		intent.putExtra("ACTION_LIST_TYPE", 4);
		startActivity(intent);
	}
	/**
	 * 显示我收藏的提醒
	 * @param v
	 */
	public void onClickCollect(View v){
		//显示我收藏的更多发出的列表
		Intent intent = new Intent(getApplication(), ActionListActivity.class);
		intent.putExtra("ACTION_LIST_TYPE", 5);
		startActivity(intent);
	}
	/**
	 * 获取用户信息
	 */
	private class GetUserInfoTask extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Latitude and longitude stay 0 when no location is available, and the profile
				// refresh still runs.
				double lat = 0, lng = 0;
				LocationInfo info = mMapLocMediator.getLocation();
				if(info != null){
					lat = info.getLatitude();
					lng = info.getLongitude();
				}
				userMediator.refreshProfile(lat, lng);
				// Posted only after refreshProfile returns without throwing, so the handler
				// redraws from the updated user.
				mHanlder.sendMessage(mHanlder.obtainMessage(MSG_GETDATA_SUCCESS, 0));

			} catch (MCException e) {
				e.printStackTrace();
				// The error code goes into arg1, where the handler reads it for the toast.
				mHanlder.sendMessage(mHanlder.obtainMessage(MSG_GETDATA_ERROR, e.getErrorCode(), 0));
			}
		}
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands this result to the share service's single sign-on handler for the request code;
        // results with no matching handler are ignored.
        if(shareUtil != null) {
            UMSocialService umService = shareUtil.getUmService();
            if(umService != null) {
                /**使用SSO授权必须添加如下代码 */
                UMSsoHandler ssoHandler = umService.getConfig().getSsoHandler(requestCode);
                if(ssoHandler != null){
                    ssoHandler.authorizeCallBack(requestCode,resultCode, data) ;
                }
            }
        }

    }
}
