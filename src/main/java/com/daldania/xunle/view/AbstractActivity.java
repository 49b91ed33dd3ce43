/*
 * Base activity that ties each screen into shared app state. On creation it looks up the user
 * mediator, restores or creates the user's feedback conversation, prepares a feedback
 * notification, listens for a forced-logout broadcast and registers itself with the application;
 * onDestroy undoes the receiver and the registration. Resume and stop use the static
 * ServiceUtils.foreground flag so that online status is reported, and feedback synced, only when
 * the app moves between background and foreground. It also handles volume keys and offers view
 * helpers.
 */
package com.daldania.xunle.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.umeng.ConversationActivity;

import java.util.ArrayList;
import java.util.List;

public class AbstractActivity extends Activity {
	private static final String TAG = "AbstractActivity";
	protected MediatorManager<?> mediatorManager;
	protected UserMediator userMediator;
	private KickOutBroadcastReceiver kickOutBroadcastReceiver;
	private FeedbackAgent agent;
	private Conversation defaultConversation;
	private NotificationManager notifiManager;
	private Notification notifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		agent = new FeedbackAgent(this);
		// The conversation id is stored per user id under umengFbId. When no id is stored or the
		// agent returns null for it, the default conversation is used and its id is saved, so
		// later screens reuse the same conversation.
		String conId = PreferenceHelper.getString(userMediator.getUserId(),
				"umengFbId", "");
		if (!StringUtil.isEmpty(conId)) {
			defaultConversation = agent.getConversationById(conId);
		}
		if (defaultConversation == null) {
			defaultConversation = agent.getDefaultConversation();
			PreferenceHelper.saveString(userMediator.getUserId(), "umengFbId",
					defaultConversation.getId());
		}
		// The notification and the receiver are set up here because onResume syncs with listener,
		// which may post notifi.
		this.initNotifi();
		registerBroadcastReceiver();
		MainApplication.getInstance().registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadcastReceiver();
		MainApplication.getInstance().unregisterActivity(this);
	}

	private void registerBroadcastReceiver() {
		kickOutBroadcastReceiver = new KickOutBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UserMediator.RECEIVE_LOGOUT_ACTION);
		registerReceiver(kickOutBroadcastReceiver, intentFilter);
	}

	private void unRegisterBroadcastReceiver() {
		unregisterReceiver(kickOutBroadcastReceiver);
	}

	public class KickOutBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					UserMediator.RECEIVE_LOGOUT_ACTION)) {
				// forceLogout runs on its own thread, off the main thread that delivers this
				// broadcast. An MCException is only printed, and the dialog below is shown without
				// waiting for the logout.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							userMediator.forceLogout();
						} catch (MCException e) {
							e.printStackTrace();
						}
					}
				}).start();
				final MyTipsDialog dialog = new MyTipsDialog(context,
						R.style.my_tips_dialog);
				// The dialog cannot be cancelled, so the back key cannot dismiss it and only the
				// confirm button leads to the login screen.
				dialog.setCancelable(false);
				dialog.show("提示", "该账号已经在其他设备登陆", "确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 跳回登陆界面
								dialog.dismiss();
								Intent intent = new Intent(
										getApplicationContext(),
										LoginMainActivity.class);
								startActivity(intent);
								// The application finishes the main activity, then finishAffinity
								// finishes this activity and those below it in the task that share
								// its affinity.
								MainApplication.getInstance().finishMainActivity();
								finishAffinity();
							}
						});
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// ServiceUtils.foreground is static, so only the first resume after the app went to the
		// background reports status 1 and syncs feedback; moving between screens of an app already
		// in the foreground skips this block.
		if (!ServiceUtils.foreground) {
			ServiceUtils.foreground = true;
			userMediator.updateOnlineStatus(1);
			defaultConversation.sync(listener);
		}
	}

	private void initNotifi() {
		notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds a notification with the launcher icon, ticker text, all default alerts and
		// auto-cancel on tap, then rebuilds it through a Builder to add a title, text and a tap
		// intent that opens ConversationActivity.
		notifi = new Notification(R.drawable.ic_launcher, "您有新的反馈信息",
				System.currentTimeMillis());
		notifi.defaults |= Notification.DEFAULT_ALL;
		notifi.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, ConversationActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifi = Notification.Builder.recoverBuilder(getApplicationContext(), notifi).setContentTitle("寻乐")
				.setContentText("您有新的反馈信息").setContentIntent(pendingIntent).build();
	}

	private SyncListener listener = new SyncListener() {

		@Override
		public void onSendUserReply(List<Reply> replies) {
		}

		@Override
		public void onReceiveDevReply(List<Reply> list) {
			if (list != null) {
				// The unread count is kept per user under umengFbNum and grows by the number of
				// new replies; for example, a stored 2 plus 3 replies saves 5. An empty list adds
				// nothing, but a positive stored count still posts the notification again.
				int num = PreferenceHelper.getInt(userMediator.getUserId(),
						"umengFbNum", 0);
				if (list.size() > 0) {
					num += list.size();
					PreferenceHelper.saveInt(userMediator.getUserId(),
							"umengFbNum", num);
				}
				if (num > 0) {
					Intent intent = new Intent(
							UserMediator.MESSAGE_NOTICE_ACTION);
					intent.putExtra("num", num);
					notifi.tickerText = "您有新的反馈信息";
					notifi.when = System.currentTimeMillis();
					Intent intent2 = new Intent(getApplicationContext(),
							ConversationActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							getApplicationContext(), 0, intent2,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notifi = Notification.Builder.recoverBuilder(getApplicationContext(), notifi).setContentTitle("寻乐")
							.setContentText("您有新的反馈信息").setContentIntent(pendingIntent).build();
					// Using the fixed id 0 means each post replaces the previous feedback
					// notification instead of adding another.
					notifiManager.notify(0, notifi);
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The shared flag is cleared and status 0 reported only once the whole app has left the
		// foreground, so the next onResume reports online again.
		if (!ServiceUtils.isAppForeground(this)) {
			ServiceUtils.foreground = false;
			userMediator.updateOnlineStatus(0);
		}
	}

	/**
	 * The bitmap is detached from the view before it is recycled, so the ImageView never draws a
	 * recycled bitmap. A missing, non-bitmap or already recycled drawable is left alone.
	 */
	public static void recycleImageView(View view) {
		if (view != null && view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					((ImageView) view).setImageBitmap(null);
					bmp.recycle();
				}
			}
		}
	}

	public List<View> getAllChildViews() {
		View view = getWindow().getDecorView();
		return getAllChildViews(view);
	}

	/**
	 * Depth-first pre-order walk: each child is added before its own descendants, and the root
	 * itself is not included. A view that is not a ViewGroup gives an empty list.
	 */
	private List<View> getAllChildViews(View view) {
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				allchildren.addAll(getAllChildViews(viewchild));
			}
		}
		return allchildren;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed by returning true and are routed to AudioUtils; all other keys
		// keep the default handling.
		boolean r = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			com.daldania.xunle.util.media.AudioUtils.decreaseVolume(this);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			com.daldania.xunle.util.media.AudioUtils.increaseVolume(this);
			break;
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	}

	public boolean isOpenGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}
}
