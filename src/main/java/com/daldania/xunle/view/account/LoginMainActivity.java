/*
 * Hosts the login and registration screens in one container and watches the user's Umeng feedback
 * conversation for developer replies. onCreate looks up the conversation id stored for the current
 * user, falls back to the SDK's default conversation and saves its id, then starts a sync. When
 * replies arrive, the listener adds them to a per-user counter, broadcasts the total and posts a
 * status-bar notification using the notifi and notifiManager set up by initNotifi. Fragments come
 * from FragmentCreator and are swapped into R.id.login_main by showFragment. The back key closes
 * the activity once only one back-stack entry is left.
 */
package com.daldania.xunle.view.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.daldania.xunle.R;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.umeng.ConversationActivity;

import java.util.List;

/**
 * 登录和注册显示
 */
public class LoginMainActivity extends FragmentActivity{

	private FragmentManager fragmentManager;
	public FragmentCreator fragmentCreator;
	private MediatorManager mediatorManager;
	private UserMediator userMediator;
	/**
	 * The anonymous SyncListener below uses this reference to send broadcasts and build
	 * notifications.
	 */
	private Context context = this;
	public static final String IS_PROFILE_DIRECT = "IS_PROFILE_DIRECT";
	
	private FeedbackAgent agent;
	private Conversation defaultConversation;
	private NotificationManager notifiManager;
	private Notification notifi;
	
	private PicUploader picUploader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginmain_activity);
		fragmentManager = getSupportFragmentManager();
		fragmentCreator = FragmentCreator.getInstance();
		mediatorManager = MediatorManager.getInstance();
		// The user id read from this mediator names the preference store for both the conversation
		// id and the reply counter.
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
		agent = new FeedbackAgent(LoginMainActivity.this);
		
		// 初始化默认的conversation
		String conversationId = PreferenceHelper.getString(userMediator.getUserId(), "umengFbId", "");
		// An empty string means no id was saved for this user yet, so the lookup is skipped.
		if (!StringUtil.isEmpty(conversationId)) {
			defaultConversation = agent.getConversationById(conversationId);
		}
		// This covers both a missing id and an id the SDK no longer resolves; the replacement id
		// is saved so later launches reuse the same conversation.
		if (defaultConversation == null) {
			defaultConversation = agent.getDefaultConversation();
			PreferenceHelper.saveString(userMediator.getUserId(), "umengFbId", defaultConversation.getId());
		}
		// Replies found by the sync are delivered to listener, whose onReceiveDevReply updates the
		// badge count and the notification.
		defaultConversation.sync(listener);
		
		// The main screen is itself put on the back stack, so a stack count of 1 in
		// dispatchKeyEvent means only it is showing.
		createFragment("loginmain_fragment", true);
		
		initNotifi();
	}
	
	/**
	 * 初始化notification
	 */
	private void initNotifi() {
		notifiManager = (NotificationManager) getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
		notifi = new Notification (
                R.drawable.ic_launcher, 
                "您有新的反馈信息", System.currentTimeMillis()); 
		// DEFAULT_ALL turns on the system's default sound, vibration and lights for this notice.
		notifi.defaults |= Notification.DEFAULT_ALL; 
		// Plain assignment rather than OR, so FLAG_AUTO_CANCEL is the only flag and the notice
		// clears when tapped.
		notifi.flags = Notification.FLAG_AUTO_CANCEL; 
		 // 点击通知打开反馈会话页面
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this,ConversationActivity.class), PendingIntent.FLAG_UPDATE_CURRENT); 
        // recoverBuilder turns the legacy Notification back into a Builder so the title, text and
        // tap intent can be set; the built result replaces notifi.
        notifi = Notification.Builder.recoverBuilder(context, notifi).setContentTitle( 
                "寻乐").setContentText( 
                "您有新的反馈信息").setContentIntent( 
                pendingIntent).build(); 

	}
	
	/*
	 * 跳转到注册页面
	 */
	public void onRegisterClick(View view) {
		MobclickAgent.onEvent(this, "login_main_register");
		createFragment("register_telcode_fragment", true);
	}
	/*
	 * 跳转到登录页面
	 */
	public void onLoginClick(View view) {
		MobclickAgent.onEvent(this, "login_main_login");
		createFragment("login_fragment", true);
	}
	
	/**
	 * 显示fragment
	 * 
	 * @param fragmentTag
	 *            ，显示的fragment
	 * @param flag
	 *            是否加入回退栈
	 */
	public void createFragment(String fragmentTag, boolean flag) {
		AbstractFragment fragment = fragmentCreator.createFragment(fragmentTag);
		showFragment(fragmentTag, fragment, flag);
	}

	/**
	 * 显示fragment
	 * 
	 * @param fragmentTag
	 *            ，显示的fragment
	 */
	public void createFragment(String fragmentTag, boolean flag, RegisterUserBean u) {
		// Same as the two-argument form, but the creator also receives the registration data u for
		// the new fragment.
		AbstractFragment fragment = fragmentCreator.createFragment(fragmentTag,
				u);
		showFragment(fragmentTag, fragment, flag);
	}
	
	/**
	 * With flag true the swap is undoable by back and animated, except for the main screen; with
	 * flag false nothing is recorded, so back skips that screen.
	 */
	private void showFragment(String fragmentTag, AbstractFragment fragment, boolean flag) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (flag) {
			// 主页面不使用切换动画
			if (fragmentTag != "loginmain_fragment") {
				fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in,
						R.anim.fragment_fade_out, R.anim.fragment_popu_in,
						R.anim.fragment_popu_out);
			}
			fragmentTransaction.replace(R.id.login_main, fragment, fragmentTag);
			fragmentTransaction.addToBackStack(null); // 加入回退栈
		} else {
			fragmentTransaction.replace(R.id.login_main, fragment, fragmentTag);
		}
		
		fragmentTransaction.commit(); // 事务一定要提交
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up event is checked, so one press is handled once; popping the last entry
		// would leave the container empty, so the activity finishes instead.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			int count = fragmentManager.getBackStackEntryCount();
			if (count == 1) {
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 回退按钮
	 * @param view
	 */
	public void onClickBack(View view) {
		hideInputMethod();
		// The keyboard is hidden first because hideInputMethod reads the window token of the
		// fragment that is still showing before the pop.
		fragmentManager.popBackStack();
	}
	
	/**
	 * 隐藏输入框
	 */
	protected void hideInputMethod() {
		AbstractFragment currentFragment = (AbstractFragment)fragmentManager.findFragmentById(R.id.login_main);
		InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(currentFragment.getView().getWindowToken(), 0);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only when an uploader has been set on this activity.
		if (null != picUploader) {
			picUploader.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 意见反馈
	 */
	public void onFeedbackClick(View view) {
		AbstractFragment currentFragment = (AbstractFragment) fragmentManager
				.findFragmentById(R.id.login_main);
		// The analytics event depends on which screen is showing; other tags log nothing, but the
		// conversation page opens in every case.
		if (currentFragment != null && currentFragment.getTag() != null) {
			if (currentFragment.getTag().equals(
					"register_telcode_fragment")) {
				MobclickAgent.onEvent(this, "register_bitmap_feedback");
			} else if (currentFragment.getTag().equals(
					"loginmain_fragment")) {
				MobclickAgent.onEvent(this, "login_main_feedback");
			}
		}
		
		Intent intent = new Intent(this, ConversationActivity.class);
		startActivity(intent);

	}
	/**
	 * Only developer replies are acted on; the user's own sent replies are ignored.
	 */
	private SyncListener listener = new SyncListener() {
		
		@Override
		public void onSendUserReply(List<Reply> replyList) {
		}
		
		@Override
		public void onReceiveDevReply(List<Reply> replyList) {
			if (replyList != null) {
				// Example: a stored count of 2 plus 3 new replies saves 5 and broadcasts num=5. An
				// empty list leaves the count as it is, but a positive stored count is still
				// broadcast and notified again.
				int fbCount = PreferenceHelper.getInt(userMediator.getUserId(), "umengFbNum", 0);
				
				if (replyList.size() > 0 ) {
					fbCount += replyList.size();
					PreferenceHelper.saveInt(userMediator.getUserId(), "umengFbNum", fbCount);
				}
				
				if (fbCount > 0) {
					Intent intent = new Intent(UserMediator.MESSAGE_NOTICE_ACTION);
					intent.putExtra("num", fbCount);
					context.sendBroadcast(intent);
					
					// 在通知栏显示消息
					notifi.tickerText = "您有新的反馈信息";
					notifi.when = System.currentTimeMillis();
					 // 点击通知打开反馈会话页面
			        PendingIntent pendingIntent = PendingIntent.getActivity(
			                context, 0, new Intent(context,ConversationActivity.class), PendingIntent.FLAG_UPDATE_CURRENT); 
			        notifi = Notification.Builder.recoverBuilder(context, notifi).setContentTitle( 
			        		"寻乐").setContentText( 
			        		"您有新的反馈信息").setContentIntent( 
			                pendingIntent).build(); 
			        // A fixed id of 0 means each new notice replaces the one before instead of
			        // stacking.
			        notifiManager.notify(0, notifi);
				} 
			}
			
		}
	};
}
