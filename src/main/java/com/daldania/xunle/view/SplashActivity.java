/*
 * Shows the launch screen and decides when to move on to MainActivity. onCreate loads the
 * mediators, draws a cached or bundled background, then starts two background jobs: one refreshes
 * system data and posts a version result, the other fetches server domain and path settings and
 * posts them under UPDATE_SERVER_IP. Every result comes back through mHandler on the main thread.
 * A version result triggers checkNewVersion, whose update-check, download and dialog callbacks
 * post MSG_ENTER. MSG_ENTER either auto-logs in or calls enterMain, and both paths finish this
 * activity after starting MainActivity.
 */
package com.daldania.xunle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrevex.mobile.android.app.AppUtils;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.UpdateService;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediaSaver;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SystemMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user2.UserInfo;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.CacheFileUtils;
import com.daldania.xunle.util.DeviceInfoUtil;
import com.daldania.xunle.util.NetworkUtil;
import com.daldania.xunle.util.StringUtil;

import java.io.File;
import java.util.Map;

public class SplashActivity extends AbstractActivity  {
	/** context. */
	private Context context = this;

	/**
	 * The two version results below are handled identically by mHandler, and both lead to
	 * checkNewVersion.
	 */
	private static final int MSG_VERSION_SUCCESS = 0x001;

	private static final int MSG_VERSION_FAILED = 0x002;

	/**
	 * Every path in this class that leaves the splash screen posts this code with a 1 ms delay.
	 */
	private static final int MSG_ENTER = 0x003;

	private UserMediator userMediator;

	private SystemMediator systemMediator;

	private RelativeLayout welcomeLayout;

	private ImageView logoImageView;

	private MediaSaver viewImageMediator;

	private MapLocMediator mapLocMediator;

	private ChatMediator chatMediator;
	
	/**
	 * Message code for the server settings result: arg1 is 0 on success with the map in obj,
	 * otherwise it holds an MCException error code.
	 */
	private static final int UPDATE_SERVER_IP = 20;
	/**
	 * Created without a Looper while the activity is constructed, so it is bound to the main
	 * thread and lets the worker threads below hand their results back to the UI.
	 */
	private  Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case UPDATE_SERVER_IP:
				Map<?, ?> resultsMap;
				// A nonzero arg1 means the fetch failed, so the map is taken from getSystemDetail
				// instead, and that call runs on the main thread. If the exception reported code
				// 0, obj is still null and nothing below is applied.
				if (msg.arg1 == 0) {
					resultsMap = (Map<?, ?>) msg.obj;
				} else {
					resultsMap = systemMediator.getSystemDetail(userMediator
							.getUserId());
				}
				// Each key is optional: only keys with non-null values overwrite the matching
				// ApiEndpoints setting, so missing keys keep their earlier value.
				if (resultsMap != null) {
					String upload_domain_name = (String) resultsMap
							.get("upload_domain_name");
					if (upload_domain_name != null) {
						ApiEndpoints.setApiBaseUrl(upload_domain_name);
					}
					String down_domain_name = (String) resultsMap
							.get("down_domain_name");
					if (down_domain_name != null) {
						ApiEndpoints.setMainBaseUrl(down_domain_name);
					}
					String shoot_img_path = (String) resultsMap
							.get("shoot_img_path");
					if (shoot_img_path != null) {
						ApiEndpoints.setAvatarPath(shoot_img_path);
					}
					String shoot_video_path = (String) resultsMap
							.get("shoot_video_path");
					if (shoot_video_path != null) {
						ApiEndpoints.setImagePath(shoot_video_path);
					}
					String domain_init = (String) resultsMap
							.get("domain_init");
					if (domain_init != null) {
						ApiEndpoints.setVideoPath(domain_init);
					}
					String user_avatar_path = (String) resultsMap
							.get("user_avatar_path");
					if (user_avatar_path != null) {
						ApiEndpoints.setFilePath(user_avatar_path);
					}
					String chat_img_path = (String) resultsMap
							.get("chat_img_path");
					if (chat_img_path != null) {
						ApiEndpoints.setCachePath(chat_img_path);
					}
					String chat_video_path = (String) resultsMap
							.get("chat_video_path");
					if (chat_video_path != null) {
						 ApiEndpoints.setLogPath(chat_video_path);
					}
					String chat_audio_path = (String) resultsMap
							.get("chat_audio_path");
					if (chat_audio_path != null) {
						 ApiEndpoints.setTempPath(chat_audio_path);
					}
					String background_img_path = (String) resultsMap
							.get("background_img_path");
					if (background_img_path != null) {
						  ApiEndpoints.setDataPath(background_img_path);
					}
				}
				break;
			case MSG_ENTER:

				// eventsEnabled chooses between an automatic login and going straight to the main
				// screen.
				if (MainApplication.eventsEnabled) {
					autoLogin();
				} else {
					enterMain();
				}

				break;
			case MSG_VERSION_SUCCESS:
			case MSG_VERSION_FAILED:
				// Reached after checkNewVersionFromSevice whether it succeeded or failed. It reads
				// the start image from getCurrentState again after the refresh, downloads it or
				// deletes the cached copy, then runs the update check.
				UserInfo us_in = systemMediator.getCurrentState();
				if (us_in != null) {
					if (StringUtil.isNotEmpty(us_in.getStartImage1())) {
						DownloadImageThread thread = new DownloadImageThread(
								us_in.getStartImage1());
						thread.start();
					} else {
						CacheFileUtils.deleteStartImage();
					}
				}
				checkNewVersion();
				break;
			}
		}
	};

	/**
	 * Starts UpdateService to download the apk unless it is already running.
	 *
	 * @param filePath
	 *            下载地址
	 * @param isInstallAfterDownload
	 *            下载完成后是否安装
	 */
	private void startDownloadApk(String filePath,
			boolean isInstallAfterDownload) {
		String serviceName = UpdateService.class.getName();
		// A running UpdateService is detected by class name, so a repeat call while it runs starts
		// nothing and its extras are dropped.
		if (!ServiceUtils.isServiceRunning(context, serviceName)) {
			Intent service = new Intent(this, UpdateService.class);
			service.putExtra("url", filePath);
			service.putExtra("isInstallAfterDownload", isInstallAfterDownload);
			startService(service);
		}
	}

	/**
	 * Enter main activity.
	 */
	private void enterMain() {
		// Clears the cache when the app version has changed, then replaces this screen with
		// MainActivity. finish keeps the splash off the back stack.
		clearCache();
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}

	/**
	 * Example: a stored client_version of 0 (the default) and an app version code of 5 differ, so
	 * the system cache is cleared, 5 is saved and the user mediator is marked refreshing. Later
	 * launches with version 5 do nothing here.
	 */
	private void clearCache() {
		int currentVersionCode = PreferenceHelper.getInt2(
				"client_version", 0);
		if (currentVersionCode != DeviceInfoUtil.getAppVersionCode(context)) {
			systemMediator.clearCache();
			PreferenceHelper.saveInt("client_version",
					DeviceInfoUtil.getAppVersionCode(context));
			userMediator.setRefreshing(true);
		}
	}

	private void autoLogin() {
		// Login runs off the main thread, and onPostExecute runs back on it, so starting the
		// activity there is allowed.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				boolean result = false;
				try {

					userMediator.login("", "1111");

					// Only reached when login throws no MCException; other exceptions are not
					// caught here.
					result = true;
				} catch (MCException e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Success opens MainActivity directly and skips clearCache. Failure falls back to
				// enterMain, which does run it.
				if (result) {
					Intent it = new Intent(context, MainActivity.class);
					startActivity(it);
					finish();
				} else {
					enterMain();
				}
			}
		}.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		// The mediators must be set before anything below uses userMediator, systemMediator or
		// chatMediator.
		initMediator();
		initLogo();
		//判断用户是否登录
		if (userMediator.loadSavedUser() == null) {
	     	// With no saved user the session is marked offline; with a saved user the default chat
	     	// boxes are set up instead.
	     	userMediator.setOffline();
		} else {
			chatMediator.ensureDefaultBoxes();
		}
		UserInfo curState = systemMediator.getCurrentState();
		if (curState != null) {
			// initLogo has already drawn the background, so a configured start image is downloaded
			// in the background for a later launch. With no image configured, the cached copy is
			// deleted.
			if (StringUtil.isNotEmpty(curState.getStartImage1())) {
				DownloadImageThread thread = new DownloadImageThread(
						curState.getStartImage1());
				thread.start();
			} else {
				CacheFileUtils.deleteStartImage();
			}
		}

		// The two background jobs run concurrently, and their results reach mHandler in no fixed
		// order.
		checkNewVersionFromSevice();
		
		startUpdateServiceIPThread();
	}

	private void initLogo() {
		welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeLayout);
		boolean flag = PreferenceHelper.getBoolean2(
				"startImage_download", false);
		File file = new File(CacheFileUtils.getStartImagePath());
		// The cached image is used only when an earlier download finished (DownloadImageThread
		// sets the flag) and the file still exists. This class never clears the flag when the
		// image is deleted, so the file check matters.
		if (flag && file.isFile() && file.exists()) {
			Bitmap bitmap = BitmapUtil.loadFileBitmap(CacheFileUtils
					.getStartImagePath());
			welcomeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			Bitmap bitmap = BitmapUtil.loadBitmap(context, R.drawable.guide_image);
			welcomeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		logoImageView = (ImageView) findViewById(R.id.logo_imageview);
		// The logo view is hidden in every case, leaving only the background.
		logoImageView.setVisibility(View.GONE);
	}

	/**
	 * Looks up each mediator by string name and casts it. The first three come from the inherited
	 * mediatorManager, the last two from MediatorManager.getInstance().
	 */
	private void initMediator() {
		// Init user mediator.
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		systemMediator = (SystemMediator) mediatorManager
				.getMediator("SystemMediator");
		viewImageMediator = (MediaSaver) mediatorManager
				.getMediator("ViewImagetMediator");
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator(
				"ChatMediator");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK enters the app the same way the update callbacks do.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
		}
	}

	private void startUpdateServiceIPThread() {
		// Runs on the framework executor rather than a new thread, and its result arrives as an
		// UPDATE_SERVER_IP message.
		AppUtils.getFramework().getExecutor().submit(new UpdateTabTipsRunnable());
	}
	
	public void checkNewVersion() {
		new Thread() {
			@Override
			public void run() {
				// Refreshes system data again, with Wi-Fi choosing refreshSystem over
				// reloadSystem. Any failure is ignored so the update check still runs.
				systemMediator.setBusy(false);
				String userName = "";
				if (userMediator.getCurrentUser() != null) {
					userName = userMediator.getCurrentUser().getUserName();
				}
				try {
					if (NetworkUtil.isWifiConnected(context)) {
						systemMediator.refreshSystem(userName, context);
					} else {
						systemMediator.reloadSystem(userName, context);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// When shouldSkipUpdate is true the app enters at once; otherwise the update
				// listener below decides.
				if (NetworkUtil.shouldSkipUpdate(context, userName)) {
					UmengUpdateAgent.a(context);
					mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
				} else {
					UmengUpdateAgent.d(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@SuppressWarnings("incomplete-switch")
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							// every status except 0 continues to the main screen
							switch (updateStatus) {
							// Status 0 passes the response to the update agent and does not enter
							// here. Statuses 1 to 3 enter at once, and any other status posts
							// nothing.
							case 0:
								UmengUpdateAgent.a(
										SplashActivity.this, updateInfo);
								break;
							case 1:
								mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
								break;
							case 2:
								mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
								break;
							case 3:
								mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
								break;
							}
						}
					});
					UmengUpdateAgent.c(context);
				}
				// These listeners are registered on every run, including when the update was
				// skipped. A finished download dismisses the progress dialog and enters.
				UmengUpdateAgent
						.setDownloadListener(new UmengDownloadListener(){
							@Override
							public void OnDownloadEnd(int downloadStatus,
									String arg1) {
								ProgressDialogHelper.dismissProgress();
								mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
							}
							@Override
							public void OnDownloadStart() {
								ProgressDialogHelper.showProgress("开始下载更新", context);
							}
							@Override
							public void OnDownloadUpdate(int progress) {
								// Each progress step calls showProgress again with the new
								// percentage text.
								ProgressDialogHelper.showProgress("下载更新进度:"+progress+"%", context);
							}
						});
				UmengUpdateAgent
						.setDialogListener(new UmengDialogButtonListener() {
							@Override
							public void onClick(int action) {
								// Only actions 6 and 7 enter the app; other dialog actions post
								// nothing.
								switch (action) {
								case 6:
									mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
									break;
								case 7:
									mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
									break;
								}
							}
						});
			}
		}.start();
	}

	public void checkNewVersionFromSevice() {
		new Thread() {
			@Override
			public void run() {
				try {
					String userName = "";
					if (userMediator.getCurrentUser() != null) {
						userName = userMediator.getCurrentUser().getUserName();
					}
					// Device info is uploaded while the active preference is false, and nothing in
					// this class sets that preference.
					boolean active = PreferenceHelper.getBoolean2(
							"active", false);
					if (!active) {
						userMediator.uploadDeviceInfo();
					}
					if (NetworkUtil.isWifiConnected(context)) {
						systemMediator.refreshSystem(userName, context);
					} else {
						systemMediator.reloadSystem(userName, context);
					}
					// The success and failure messages differ only in their code, and mHandler
					// treats both the same.
					mHandler.sendEmptyMessage(MSG_VERSION_SUCCESS);
				} catch (MCException e) {
					// Only MCException is caught, so any other exception ends the thread without
					// posting either message.
					mHandler.sendEmptyMessage(MSG_VERSION_FAILED);
					e.printStackTrace();
				}
			}
		}.start();
	}

	class DownloadImageThread extends Thread {
		String imageUrl;

		public DownloadImageThread(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void run() {
			super.run();
			try {
				viewImageMediator.downloadStartImage(imageUrl);
				// The flag is set only after downloadStartImage returns without an MCException, so
				// a failed download leaves it unchanged.
				PreferenceHelper.saveBoolean(
						"startImage_download", true);
			} catch (MCException e) {
				e.printStackTrace();
			}
		}
	}

	/** Fetches the server domain and path settings and posts them to the handler. */
	public class UpdateTabTipsRunnable implements Runnable {
		@Override
		public void run() {
			Map<?, ?> resultsMap;
			// A fresh Message is filled in both branches and always sent, so the handler runs even
			// when the fetch fails.
			Message msg = new Message();
			try {
				msg.what = UPDATE_SERVER_IP;
				resultsMap = systemMediator.getSystemInfo(userMediator
						.getUserId());
				msg.obj = resultsMap;
				msg.arg1 = 0;
			} catch (MCException e) {
				// On failure the error code goes into arg1 and obj stays null.
				msg.arg1 = e.getErrorCode();
				e.printStackTrace();
			}
			mHandler.sendMessage(msg);
		}
	}
}
