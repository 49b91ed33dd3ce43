/*
 * Both connection checks read the active NetworkInfo, which is null when there is no connectivity
 * service or no network. The other two methods combine that state, or the clock, with values from
 * PreferenceHelper.
 */
package com.daldania.xunle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldania.xunle.core.PreferenceHelper;

/**
 * Network state and the update/download rules that depend on it.
 */
public class NetworkUtil {

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** On wifi and the user's "download on wifi" setting (on by default) is on. */
	public static boolean isAutoDownloadAllowed(Context context, String uid) {
		// The setting is stored per uid and defaults to true; it is read only when wifi is
		// connected.
		return isWifiConnected(context)
				&& PreferenceHelper.getBoolean(uid, PreferenceHelper.KEY_WIFI_AUTO_DOWNLOAD, true);
	}

	/** True when the update dialog was cancelled less than a day ago. */
	public static boolean shouldSkipUpdate(Context context, String userName) {
		long cancelTime = PreferenceHelper.getLong2(PreferenceHelper.KEY_UPDATE_VERSION_CANCEL_TIME, 0);
		// With no stored cancel time, the default 0 makes the difference the whole current clock
		// value, which is far more than a day, so nothing is skipped. A cancel time later than now
		// gives a negative difference and also skips.
		return System.currentTimeMillis() - cancelTime < DateUtil.ONE_DAY;
	}
}
