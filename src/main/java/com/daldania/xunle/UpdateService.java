/*
 * Downloads a file in the background and, by default, installs it as a package archive.
 * onHandleIntent runs on the IntentService worker thread: it reads the "url" extra, derives a
 * local path from it, optionally shows a progress notification, and calls downloadFile.
 * downloadFile posts progress, completion and failure messages to downloadHandler. The handler
 * updates the notification, stores the "apk_download" flag through PreferenceHelper, deletes the
 * file on failure and starts the installer on completion. installAfterDownload, set for each
 * intent, decides whether the notification is shown and the installer started.
 */
package com.daldania.xunle;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.util.CacheFileUtils;
import com.daldania.xunle.view.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包服务
 */
public class UpdateService extends IntentService {

	private static final String logTag = "UpdateService";
	private Notification notification;
	private NotificationManager notificationManager;
	private final int msgDownloadComplete = 1;
	private final int msgDownloadProgress = 2;
	private final int msgDownloadFailed = 3;
	private boolean installAfterDownload;
	/**
	 * A Handler built without a Looper binds to the thread that constructs it. The service is
	 * built on the main thread, so these messages run there while the download runs on the worker
	 * thread.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgDownloadComplete:
				// apk_download is true only after a complete download; progress and failure
				// messages reset it to false.
				PreferenceHelper.saveBoolean("apk_download", Boolean.valueOf(true));
				String path = msg.obj.toString();
				if (installAfterDownload) {
					notification.contentView.setProgressBar(R.id.pb_notifi, 100, 100, false);
					notification.contentView.setTextViewText(R.id.tv_downInfo, "下载完成");
					notificationManager.notify(0, notification);
					// Calling notify and then cancel on id 0 removes the notification right after
					// it shows 100%, before the installer opens.
					notificationManager.cancel(0);
					installApk(path);
				}
				break;
			case msgDownloadProgress:
				PreferenceHelper.saveBoolean("apk_download", Boolean.valueOf(false));
				if (installAfterDownload) {
					notification.contentView.setProgressBar(R.id.pb_notifi, 100, msg.arg1, false);
					notification.contentView.setTextViewText(R.id.tv_downInfo, "已下载：" + msg.arg1 + "%");
					notificationManager.notify(0, notification);
				}
				break;
			case msgDownloadFailed:
				PreferenceHelper.saveBoolean("apk_download", Boolean.valueOf(false));
				if (installAfterDownload) {
					notification.contentView.setTextViewText(R.id.tv_downInfo, "下载失败");
					notificationManager.notify(0, notification);
				}
				// A failed download deletes the partial file at the path carried in msg.obj,
				// whether or not installAfterDownload is set.
				String path0 = msg.obj.toString();
				if (!TextUtils.isEmpty(path0)) {
					File file = new File(path0);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	};

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.logInfo("AAA", "onCreate===========================");
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
		DebugLog.logInfo("AAA", "setIntentRedelivery===========================");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.logInfo("AAA", "onStartCommand===========================");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.logInfo("AAA", "onHandleIntent===========================");
		String url = intent.getStringExtra("url");
		// installAfterDownload defaults to true when the extra is absent.
		installAfterDownload = intent.getBooleanExtra("isInstallAfterDownload", true);
		String path = CacheFileUtils.getCachedImagePath(url);

		if (installAfterDownload) {
			showDownloadNotification();
		}
		// Nothing is downloaded when no path could be derived from url.
		if (path != null) {
			File file = new File(path);
			if (file.isFile() && file.exists()) {
				file.delete();
			}
			downloadFile(url, path);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		DebugLog.logInfo("AAA", "onStart===========================");
	}

	private void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");

		startActivity(intent);

	}

	private void showDownloadNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.tickerText = "即将开始下载，请稍后...";
		// FLAG_NO_CLEAR keeps the notification from being swiped away; every later update and the
		// final cancel reuse id 0.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.icon = R.drawable.ic_launcher;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notifi_layout);
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
		notification.contentView.setProgressBar(R.id.pb_notifi, 100, 0, false);
		notificationManager.notify(0, notification);

	}

	/**
	 * Returns the number of bytes read, which is partial when the download fails; results reach
	 * the rest of the app through downloadHandler, not through the return value.
	 */
	public long downloadFile(String url, String path) {
		File file1 = new File(path);
		if (file1.exists()) {
			file1.delete();
		}
		long count = 0;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		int percent = 0;
		try {
			DebugLog.logDebug(logTag, "downloadFile:" + url);
			// 建立一个新的连接
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 设置连接超时为10秒
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// getContentLength is -1 when the server sends no length.
			int total_size = conn.getContentLength();
			if (conn.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(path);
			// 把数据存入路径+文件名
			byte buf[] = new byte[1024];
			int len;
			count = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				int progress = total_size > 0 ? (int) ((count * 100) / total_size) : 0;
				// percent rises by at most one per read, so the reported value lags behind. With
				// total_size 10240 and full 1024-byte reads, the first read sends 1 (progress 10)
				// and the second sends 2 (progress 20). With an unknown length, progress stays 0,
				// so only the first 1 is sent.
				if (percent == 0 || progress - 1 > percent) {
					percent++;
					downloadHandler.sendMessage(downloadHandler.obtainMessage(msgDownloadProgress, percent, 0, path));
				}
			}
			// The download counts as complete when every advertised byte arrived, or when some
			// bytes arrived and the length was unknown; e.g. 4000 of 5000 bytes counts as a
			// failure.
			if (count == total_size || (total_size < 0 && count > 0)) {
				downloadHandler.sendMessage(downloadHandler.obtainMessage(msgDownloadComplete, path));
			} else {
				downloadHandler.sendMessage(downloadHandler.obtainMessage(msgDownloadFailed, path));
			}
		} catch (Exception e) {
			downloadHandler.sendMessage(downloadHandler.obtainMessage(msgDownloadFailed, path));
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}

}
