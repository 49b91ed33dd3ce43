// Stand-in for Umeng update (com.umeng.update): c(Context) asks the replacement server
// (<xunle.host>_sdk/update, the newest version as JSON with version_code, version, update_desc,
// url) and always answers the update listener on the main looper: 0 when its version_code is
// above the installed one, 1 when not, 3 when the server could not be asked. The update dialog
// is not drawn: a(Context, UpdateResponse) answers the dialog listener with 7 ("not now"), as
// does c(Context) with the pop-up on (d(true)). a(Context) (the check-skipped case) does nothing.
package com.umeng.update;

import sdkrelay.Relay;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class UmengUpdateAgent {
	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;
	private static final int STATUS_TIMEOUT = 3;
	private static final int ACTION_NOT_NOW = 7;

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

	public static void a(Context context, UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengDialogButtonListener l = dialogListener;
				if (l != null) {
					l.onClick(ACTION_NOT_NOW);
				}
			}
		});
	}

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
