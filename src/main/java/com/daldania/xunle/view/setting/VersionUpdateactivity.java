/*
 * Downloads an APK from the "url" extra into a cache file on a background thread, shows the
 * progress in a text view, and hands the finished file to the system package installer. The worker
 * thread reports only through `handler` messages, so every view change, preference write and the
 * `finish()` call happen on the main thread. The back key is held for the whole download, so the
 * screen closes only after a successful download.
 */
package com.daldania.xunle.view.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.util.CacheFileUtils;
import com.daldania.xunle.view.AbstractActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUpdateactivity extends AbstractActivity {

	private static final String TAG = "VersionUpdateactivity";
	private TextView tipTextView;

	private final int MSG_DOWNLOAD_SUCCESS = 1;
	private final int MSG_DOWNLOAD_WAITING = 2;
	private final int MSG_DOWNLOAD_FALL = 3;
	/** 更新进度条 */

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DOWNLOAD_SUCCESS:
				// The "apk_download" flag is true only after a complete download. Progress and
				// failure messages both reset it to false.
				PreferenceHelper.saveBoolean("apk_download", true);
				String path = msg.obj.toString();
				installApk(path);
				finish();
				break;
			case MSG_DOWNLOAD_WAITING:
				PreferenceHelper.saveBoolean("apk_download", false);
				tipTextView.setText("已下载：" + msg.arg1 + "%");
				break;
			case MSG_DOWNLOAD_FALL:
				PreferenceHelper.saveBoolean("apk_download", false);
				tipTextView.setText("下载失败");
				// Every sender passes the save path as `obj`, so the partial file is deleted on
				// failure.
				path = msg.obj.toString();
				if(!TextUtils.isEmpty(path)){
					File file = new File(path);
					if(file.exists()){
						file.delete();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_dialog);
		final String url = getIntent().getStringExtra("url");
		// The save location is derived from the download URL through CacheFileUtils, so the same
		// URL always maps to the same file.
		final String cacheFile = CacheFileUtils.getCachedImagePath(url);
		tipTextView = (TextView) findViewById(R.id.tipTextView);
		// The network I/O runs off the main thread. Results and failures arrive only as handler
		// messages.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//下载apk
					downloadAPK(url,cacheFile);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	private long downloadAPK(String downloadURL, String saveFilePath)
			throws Exception {
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		InputStream bis = null;

		// 如果原来存在file则先删除
		File file = new File(saveFilePath);
		// Deleting up front means an earlier copy is gone even if the connection fails before the
		// output stream opens.
		if (file.exists()) {
			file.delete();
		}

		long pos = 0;
		try {
			DebugLog.logDebug(TAG, "downloadFile:" + downloadURL);
			URL url = new URL(downloadURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// 获取文件大小
			int filelength = conn.getContentLength();

			// 判断返回代码
			if (conn.getResponseCode() == 404)
				throw new Exception("conection net 404！");

			bis = conn.getInputStream();
			fos = new FileOutputStream(saveFilePath);
			byte[] buf = new byte[1024];
			int c = 0;
			int time = 0;
			int percent = 0;
			while ((c = bis.read(buf)) != -1) {
				fos.write(buf, 0, c);
				pos += c;
				// When the content length is unknown (-1), percent stays 0. After the first
				// message, `-1 > time` never holds, so only one progress message is sent.
				percent = filelength > 0 ? (int) (pos * 100 / filelength) : 0;
				// `arg1` carries the counter `time`, not `percent`. It rises by one per chunk, and
				// only while percent exceeds it by more than one. For example, at 50% with time 10
				// it sends 11.
				if (time == 0 || (percent - 1) > time) {
					time++;
					handler.sendMessage(handler.obtainMessage(
							MSG_DOWNLOAD_WAITING, time, 0, saveFilePath));
				}
			}
			// Success means the byte count matches the reported length, or the length was unknown
			// and at least one byte arrived.
			if (pos == filelength || (filelength <= 0 && pos > 0)) {
				handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_SUCCESS,
						saveFilePath));
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FALL,saveFilePath));
			}
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FALL,saveFilePath));
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (bis != null)
				bis.close();
			if (fos != null)
				fos.close();
		}
		// Returns the number of bytes written, even when a failure message was already sent.
		return pos;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key is swallowed, so the user cannot leave mid-download.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
