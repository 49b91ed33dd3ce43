// Stand-in for Umeng update (com.umeng.update): c(Context) asks the replacement server
// (<xunle.host>_sdk/update, the newest version as JSON with version_code, version, update_desc,
// url) and always answers the update listener on the main looper: 0 when its version_code is
// above the installed one, 1 when not, 3 when the server could not be asked; with the pop-up on
// (d(true)) a new version also shows the update dialog. a(Context, UpdateResponse) shows that
// dialog (a plain AlertDialog: version, update notes, "update now" / "not now") and answers the
// dialog listener with the user's choice, 5 (update) or 6 (not now). On "update now" it fetches
// the APK from the reply's url into the cache folder, telling the download listener start,
// progress (percent) and end (1 fetched, 0 failed, with the file), and hands a fetched file to
// the package installer (ACTION_VIEW of the file as an APK). a(Context) (the check-skipped case)
// does nothing.
package com.umeng.update;

import sdkrelay.Relay;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;
	private static final int STATUS_TIMEOUT = 3;
	private static final int ACTION_UPDATE = 5;
	private static final int ACTION_NOT_NOW = 6;
	private static final int DOWNLOAD_FAIL = 0;
	private static final int DOWNLOAD_SUCCESS = 1;

	private static volatile boolean autoPopup = true;
	private static volatile UmengUpdateListener updateListener;
	private static volatile UmengDownloadListener downloadListener;
	private static volatile UmengDialogButtonListener dialogListener;

	public static void a(Context context) {
	}

	public static void d(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	/**
	 * The dialog has no option to ignore this version, so the dialog listener only ever hears 5 or
	 * 6, never Umeng's 7 (ignore).
	 */
	public static void a(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + response.version + "\n" + response.updateLog)
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(ACTION_UPDATE);
						download(context, response.path);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(ACTION_NOT_NOW);
					}
				})
				.show();
	}

	private static void answer(int action) {
		UmengDialogButtonListener l = dialogListener;
		if (l != null) {
			l.onClick(action);
		}
	}

	private static void download(final Context context, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("umeng-download") {
			@Override
			public void run() {
				main.post(new Runnable() {
					@Override
					public void run() {
						UmengDownloadListener l = downloadListener;
						if (l != null) {
							l.OnDownloadStart();
						}
					}
				});
				final File file = new File(context.getCacheDir(), "update.apk");
				int status = DOWNLOAD_SUCCESS;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						int total = conn.getContentLength();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] b = new byte[8192];
						long done = 0;
						int n, shown = -1;
						while ((n = in.read(b)) > 0) {
							out.write(b, 0, n);
							done += n;
							final int progress = total > 0 ? (int) (done * 100 / total) : 0;
							if (progress == shown) {
								continue;
							}
							shown = progress;
							main.post(new Runnable() {
								@Override
								public void run() {
									UmengDownloadListener l = downloadListener;
									if (l != null) {
										l.OnDownloadUpdate(progress);
									}
								}
							});
						}
						out.close();
						in.close();
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					status = DOWNLOAD_FAIL;
				}
				final int end = status;
				main.post(new Runnable() {
					@Override
					public void run() {
						UmengDownloadListener l = downloadListener;
						if (l != null) {
							l.OnDownloadEnd(end, file.getPath());
						}
						if (end == DOWNLOAD_SUCCESS) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(install);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The check runs on any network: the answer is never 2, which Umeng's agent gives when it is
	 * set to check only on Wi-Fi and there is none.
	 */
	public static void c(final Context context) {
		new Thread("umeng-update") {
			@Override
			public void run() {
				int status;
				UpdateResponse response = new UpdateResponse();
				try {
					JSONObject latest = new JSONObject(fetchLatest());
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					response.hasUpdate = latest.optInt("version_code") > installed;
					response.version = latest.optString("version");
					response.updateLog = latest.optString("update_desc");
					response.path = latest.optString("url");
					status = response.hasUpdate ? STATUS_YES : STATUS_NO;
				} catch (Exception e) {
					status = STATUS_TIMEOUT;
				}
				final int answer = status;
				final UpdateResponse info = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UmengUpdateListener l = updateListener;
						if (l != null) {
							l.onUpdateReturned(answer, info);
						}
						if (answer == STATUS_YES && autoPopup) {
							a(context, info);
						}
					}
				});
			}
		}.start();
	}

	private static String fetchLatest() throws IOException, JSONException {
		return Relay.post("update", "");
	}
}
