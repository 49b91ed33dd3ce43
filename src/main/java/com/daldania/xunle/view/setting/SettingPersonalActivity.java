/*
 * Runs a personal settings screen. Click handlers open sub-screens, while the follow toggle, cache
 * cleaning and logout do their slow work off the UI thread and report back through mHandler, which
 * always dismisses the progress dialog before acting on the message code. The mediators fetched in
 * initMediator are shared by the handlers and background tasks, so they must exist before initView
 * and initData read them. Cache cleaning takes two steps: a pool task measures the cache folder,
 * the handler shows a confirm dialog, and confirming submits a second task that deletes.
 * onActivityResult forwards sharing-login results to the social SDK's SSO handler.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.mediator.SystemMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.CacheFileUtils;
import com.daldania.xunle.util.PathUtil;
import com.daldania.xunle.util.ShareUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.common.WebviewActivity;
import com.daldania.xunle.view.umeng.ConversationActivity;

import java.io.File;

public class SettingPersonalActivity extends AbstractActivity implements CompoundButton.OnCheckedChangeListener {

	private TextView titleTextView;

	private UserMediator userMediator;
	private SystemMediator systemMediator;

	/**
	 * Codes for the what field of messages sent to mHandler; handleMessage switches on them.
	 */
	private static final int MSG_LOGOUT_SUCCESS = 1;
	private static final int MSG_VERSION_SUCCESS = 2;
	private static final int MSG_GETFILESIZE_SUCCESS = 3;
	private static final int MSG_DEL_SUCCESS = 4;
	private static final int MSG_CONFIG_SUCCESS = 5;

	/**
	 * Follow state read at startup: a post count of exactly 1 means on, any other value means off.
	 */
	private boolean atteStateOld;

	private ToggleButton atteToggle;

	/**
	 * Holds this activity so anonymous runnables and the handler can pass it to toasts, dialogs
	 * and intents.
	 */
	private Context context = this;

	private ShareUtil shareUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_personal_activity);

		// Registration lets finishAllActivities close this screen on logout.
		MainApplication.getInstance().registerActivity(this);

		initMediator();
		initView();
		initData();
		// The listener is bound after initData so that the initial setChecked does not fire
		// onCheckedChanged and submit a config update.
		bindListener();

		shareUtil = new ShareUtil(this);
	}

	private void bindListener() {
		atteToggle.setOnCheckedChangeListener(this);
	}

	private void initData() {
		User currentUser = userMediator.getCurrentUser();
		if (null != currentUser) {
			// For example, a post count of 0 or 2 leaves the toggle unchecked; with no current
			// user the toggle keeps its layout default.
			atteStateOld = currentUser.getPostCount() == 1 ? true : false;
			atteToggle.setChecked(atteStateOld);
		}
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		titleTextView.setText(getString(R.string.setting_txt));

		atteToggle = (ToggleButton) findViewById(R.id.toggle_atte);

		ImageView busyImageView = (ImageView) findViewById(R.id.setting_tip_image);

		TextView versionCodeText = (TextView) findViewById(R.id.version_code_text);

		// The busy flag only controls the tip image; the version text is hidden in both branches.
		if (systemMediator.getBusy()) {
			busyImageView.setVisibility(View.VISIBLE);
			versionCodeText.setVisibility(View.GONE);
		} else {
			busyImageView.setVisibility(View.GONE);
			versionCodeText.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化Mediator
	 */
	private void initMediator() {
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		systemMediator = (SystemMediator) mediatorManager.getMediator("SystemMediator");
	}

	/**
	 * 后退事件
	 * 
	 * @param view
	 */
	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * 进入推送设置页面
	 * 
	 * @param view
	 */
	public void onEntryPushToggleActivity(View view) {
		Intent intent = new Intent(this, PushToggleActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Each toggle change starts a new thread, so rapid toggling can send several updates.
	 */
	private void submitConfig() {
		new SubmitConfigThread().start();
	}

	/**
	 * 提交关注设置的线程
	 */
	public class SubmitConfigThread extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				// The toggle is read when the thread runs, not when it changed; checked sends 1
				// and unchecked sends 0 under "focus".
				int statusAtte = atteToggle.isChecked() == true ? 1 : 0;
				userMediator.updateActionCount("focus", statusAtte);
			} catch (MCException e) {
				e.printStackTrace();
			}
			// Sent whether or not the update threw; the handler case does nothing beyond the
			// shared dismissProgress call.
			mHandler.sendEmptyMessage(MSG_CONFIG_SUCCESS);

		}
	}

	/**
	 * 隐私设置
	 * 
	 * @param view
	 */
	public void onClickPrivacy(View view) {
		Intent intent = new Intent(this, PrivacyActivity.class);
		startActivity(intent);
	}

	/**
	 * 修改密码
	 * 
	 * @param view
	 */
	public void onClickPasswordModify(View view) {
		Intent intent = new Intent(this, PasswordModifyActivity.class);
		startActivity(intent);
	}

	/**
	 * 黑名单
	 * 
	 * @param view
	 */
	public void onClickBlackList(View view) {
		Intent intent = new Intent(this, BlackListActivity.class);
		startActivity(intent);
	}

	/**
	 * 进入聊天FQQ界面
	 * 
	 * @param view
	 */
	public void onClickQuestion(View view) {
		// 查看是否有未读
		if (PreferenceHelper.getInt(userMediator.getUserId(), "umengFbNum", 0) > 0) {
			// The unread count is stored per user id under "umengFbNum" with a default of 0. A
			// positive count opens the conversation screen; otherwise the FAQ page opens with url
			// and title extras.
			Intent intent = new Intent(this, ConversationActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, WebviewActivity.class);
			intent.putExtra("url", ApiEndpoints.faqUrl());
			intent.putExtra("title", getString(R.string.setting_feedback_fqq));
			startActivity(intent);
		}
	}

	/**
	 * 查看是否有缓存文件，如果有，显示文件大小， 否则“已经很干净了”
	 * 
	 * @param view
	 */
	public void onClickCleanCache(View view) {
		// The progress dialog stays up until the handler receives the size message.
		ProgressDialogHelper.showProgress("请稍后...", context);
		MainApplication.getThreadPool().submit(new CalcFileSizeTask());
	}

	private void showTipsDialog(long cacheSize) {
		// A size of 10 or less, including the 0 left by a failed size calculation, counts as
		// clean, so no dialog is shown.
		if (cacheSize <= 10){
			ToastUtils.showToast("已经很干净了哟~,稍后再试吧", SettingPersonalActivity.this);
			return;
		}
				
		// Fallback text if formatting throws.
		String sizeText = "0MB";
		try {
			sizeText = CacheFileUtils.formatFileSize(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final MyTipsDialog dialog = new MyTipsDialog(SettingPersonalActivity.this, R.style.my_tips_dialog);
		dialog.show("提示", "确认删除缓存(" + sizeText + ")？", "确认删除", "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs on the pool with no progress dialog; the toast appears when
				// MSG_DEL_SUCCESS arrives.
				MainApplication.getThreadPool().submit(new DeleteFileTask());
				dialog.dismiss();
			}
		});
	}

	public void onClickVersion(View view) {
		Intent intent = new Intent(this, CheckVersionActivity.class);
		startActivity(intent);
	}

	/**
	 * 注销
	 * 
	 * @param view
	 */
	public void onClickLogout(View view) {
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// setOffline runs only if logout succeeds. On failure the post moves the
					// dismiss and the toast onto the handler's thread.
					userMediator.logout();
					userMediator.setOffline();
					mHandler.sendEmptyMessage(MSG_LOGOUT_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ProgressDialogHelper.dismissProgress();
							ToastUtils.showToast("注销失败，请稍后再试", context);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity
	 * and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_LOGOUT_SUCCESS:
				// Closes every registered activity, this one included, before opening the login
				// screen.
				MainApplication.getInstance().finishAllActivities();
				Intent intent = new Intent(context, LoginMainActivity.class);
				startActivity(intent);
				break;

			case MSG_DEL_SUCCESS:
				ToastUtils.showToast("删除成功", context);
				break;
			case MSG_GETFILESIZE_SUCCESS:
				// msg.obj is the Long boxed by CalcFileSizeTask; it is converted to text and
				// parsed back.
				showTipsDialog(Long.valueOf(msg.obj.toString()));
				break;
			case MSG_VERSION_SUCCESS:
				// 显示版本号dialog
				Intent intent2 = new Intent(context, VersionDialogActivity.class);
				startActivity(intent2);
				break;
			case MSG_CONFIG_SUCCESS:
				break;
			}
		}
	};

	/**
	 * 计算文件大小异步线程
	 * 
	 */
	private class CalcFileSizeTask implements Runnable {

		@Override
		public void run() {
			// Stays 0 if the size calculation throws, which showTipsDialog then treats as already
			// clean.
			long cacheSize = 0L;

			try {
				cacheSize = CacheFileUtils.getFolderSize(new File(PathUtil.getCacheDirPath()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// obtainMessage autoboxes the long into the message's obj field.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_GETFILESIZE_SUCCESS, cacheSize));
		}

	}

	/**
	 * 删除文件异步线程
	 * 
	 */
	private class DeleteFileTask implements Runnable {

		@Override
		public void run() {
			// Nothing here catches exceptions, so if either clear throws, MSG_DEL_SUCCESS is never
			// sent.
			CacheFileUtils.clearAllCaches();
			systemMediator.clearCache();
			mHandler.sendMessage(mHandler.obtainMessage(MSG_DEL_SUCCESS));
		}

	}

	/**
	 * 分享
	 * 
	 * @param view
	 */
	public void onClickShare(View view) {
		// Sharing needs a current user. The app name comes from the package label, and the link
		// and image come from the user's share fields.
		User currentUser = userMediator.getCurrentUser();
		if (null != currentUser) {

			try {
				PackageManager packageManager = getPackageManager();
				PackageInfo info = packageManager.getPackageInfo(getApplication().getPackageName(), 0);
				String appName = info.applicationInfo.loadLabel(getPackageManager()).toString();

				shareUtil.shareToAllPlatforms(this, appName, getString(R.string.app_share_desc), currentUser.getShareUrl(), currentUser.getShareImage());

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isChecked is ignored because SubmitConfigThread reads the toggle state itself.
		submitConfig();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from a share platform's SSO login are routed by request code to the handler the
		// social service registered for it.
		UMSocialService service = null;
		if (shareUtil != null) {
			service = shareUtil.getUmService();
		}
		if (service != null) {
			UMSsoHandler ssoHandler = service.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

}
