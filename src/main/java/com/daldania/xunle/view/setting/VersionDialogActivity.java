/*
 * Shows the version dialog, laid out from the update type in SystemMediator's current state: 0
 * means no update, 1 an optional update and 2 a forced update. If a previous download is recorded
 * and its cached file exists, the download button turns into an install button. Cancel may start a
 * background download on allowed networks. Download either installs the cached package, starts
 * UpdateService, or for a forced update opens VersionUpdateactivity. The back key is ignored, so
 * the dialog only closes through its buttons.
 */
package com.daldania.xunle.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.UpdateService;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.mediator.SystemMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user2.UserInfo;
import com.daldania.xunle.util.CacheFileUtils;
import com.daldania.xunle.util.NetworkUtil;
import com.daldania.xunle.view.AbstractActivity;

import java.io.File;

public class VersionDialogActivity extends AbstractActivity {
	
	private static final String TAG = "VersionDialogActivity";
	private Button confirmView ;
	private Button cancelView ;
	private Context context = this;
	private Button downloadView ;
	private TextView updateDescView;
	private LinearLayout updateLayout;

	
	private SystemMediator systemMediator;
	private UserMediator userMediator;
	private UserInfo systemInfo;
	
	/**
	 * Set in initView only when the "apk_download" flag is true and the cached file for the update
	 * URL exists. It decides whether the buttons install or download.
	 */
	private boolean isInstall = false;//是否已下载安装包
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		systemMediator = (SystemMediator) mediatorManager.getMediator("SystemMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		// Read once at creation; the buttons later use the same object.
		systemInfo = systemMediator.getCurrentState();
		initView();
	}
	
	
	private void initView() {
		this.updateLayout = (LinearLayout) findViewById(R.id.layout_update);
		this.confirmView = (Button) findViewById(R.id.button_confirm);
		this.cancelView = (Button) findViewById(R.id.button_cancel);
		this.downloadView = (Button) findViewById(R.id.button_download);
		this.updateDescView = (TextView) findViewById(R.id.text_content);

		DebugLog.logInfo(TAG, "appVersionCode : " + systemMediator.getVersionCode(context));
		DebugLog.logInfo(TAG, "appVersion : " + systemMediator.getVersionName(context));
		// A null state leaves this at 0, so the dialog shows only the confirm button and the
		// update branches never read the null object.
		int state = 0;
		if(systemInfo != null){
			DebugLog.logInfo(TAG, "Version : " + systemInfo.getVersion());
			DebugLog.logInfo(TAG, "VersionCode : " + systemInfo.getVersionCode());
			state = systemInfo.getType();
		}
		switch(state){
		//没有更新
			case 0 :
				updateLayout.setVisibility(View.GONE);
				confirmView.setVisibility(View.VISIBLE);
				
				break;
			//有更新 客户端不强制更新
			case 1:
				updateLayout.setVisibility(View.VISIBLE);
				confirmView.setVisibility(View.GONE);
				updateDescView.setText(systemInfo.getUpdateDesc());
				// The cached path is derived from the update URL, so a new URL points to a
				// different file and the earlier download is not reused.
				boolean downLoadApk = PreferenceHelper.getBoolean2("apk_download", false);//软件是否已下载
				String file_url =  CacheFileUtils.getCachedImagePath(systemInfo.getUrl());//软件文件路径
				File file  = new File(file_url);
				if(downLoadApk && file.isFile() && file.exists()){
					//软件是否文件存在
					isInstall = true;
					downloadView.setText("立即安装");
				}
				
				break;
			case 2:
				updateLayout.setVisibility(View.VISIBLE);
				confirmView.setVisibility(View.GONE);
				// A forced update also hides cancel, leaving download as the only way out because
				// back presses are ignored.
				cancelView.setVisibility(View.GONE);
				updateDescView.setText(systemInfo.getUpdateDesc());
				boolean downLoadApk1= PreferenceHelper.getBoolean2("apk_download", false);//软件是否已下载
				String file_url2 =  CacheFileUtils.getCachedImagePath(systemInfo.getUrl());//软件文件路径
				File file2  = new File(file_url2);
				if(downLoadApk1 && file2.isFile() && file2.exists()){
					//软件是否文件存在
					isInstall = true;
					downloadView.setText("立即安装");
				}
				break;
		}
	}


	/**
	 * 点击取消
	 */
	public void onClickCancel(View v){
		setResult(Activity.RESULT_OK, new Intent());
		// Records when the update was declined before any download decision; the result is
		// RESULT_OK on both cancel and optional download.
		PreferenceHelper.saveLong("update_version_cancel_time", System.currentTimeMillis());
		String uid =  userMediator.getCurrentUser() != null ? userMediator.getCurrentUser().getUid() : "" ;
		//判断是否连wifi下载
		if (!isInstall && NetworkUtil.isAutoDownloadAllowed(context,uid)){
			startDownloadApk(systemInfo.getUrl(), false);
		}
	    finish();
	}
	
	/**
	 * Left empty so the dialog cannot be dismissed with the back key.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}


	/**
	 * 点击下载
	 */
	public void onClickDownload(View v){
		String url = systemInfo.getUrl();
		// A forced update finishes without setting a result. It either installs the cached file or
		// hands the URL to VersionUpdateactivity instead of downloading in the background.
		if(systemInfo.getType()==2){
			if(isInstall){
				installApk(CacheFileUtils.getCachedImagePath(systemInfo.getUrl()));
			}else{
				Intent intent = new Intent(this,VersionUpdateactivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			finish();
			
		}else{
			if(isInstall){
				installApk(CacheFileUtils.getCachedImagePath(systemInfo.getUrl()));
			}else{
				// For an optional update, the service installs the package when the download
				// finishes.
				startDownloadApk(url, true);
			}
			setResult(Activity.RESULT_OK, new Intent());
		    finish();
		}
	  
	}

	private void startDownloadApk(String url, boolean isInstallAfterDownload) {
		// Skips starting the service if UpdateService is already running, so repeated taps or
		// cancels never start a second download.
		if (ServiceUtils.isServiceRunning(context, UpdateService.class.getName())) {
			return;
		}
		//开始下载框
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("url", url);
		intent.putExtra("isInstallAfterDownload", isInstallAfterDownload);
		startService(intent);
	}
	
	/**
	 * 安装软件
	 */
	private void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// New-task flag plus ACTION_VIEW with the package-archive MIME type on a file URI hands
		// the cached file to the system installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
