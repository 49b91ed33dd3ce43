/*
 * Each getter asks one Android service or Build field. The telephony, wifi, address and package
 * lookups catch failures and fall back to "" or 0, while getNetworkType, getScreenResolution and
 * the Build getters catch nothing. getUniqueId is the only method that writes, and it stores a
 * fallback id in the "properties" preferences file.
 */
package com.daldania.xunle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.daldania.xunle.core.PreferenceHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Device and app facts sent with device activation, registration and feedback. Values the system
 * refuses (no permission, no radio) come back as "".
 */
public class DeviceInfoUtil {

	/**
	 * ANDROID_ID, or else a random id kept under PreferenceHelper.KEY_UNIQUE_ID, so it stays the
	 * same for this install.
	 */
	public static String getUniqueId(Context context) {
		// ANDROID_ID is used unless StringUtil.isEmpty reports it empty, so the stored fallback is
		// read only on devices that give none.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!StringUtil.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("properties", Context.MODE_PRIVATE);
		id = prefs.getString(PreferenceHelper.KEY_UNIQUE_ID, null);
		// The first call on such a device makes a 32-character hex id; later calls find it stored
		// and return it unchanged.
		if (StringUtil.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is saved before it is returned.
			prefs.edit().putString(PreferenceHelper.KEY_UNIQUE_ID, id).commit();
		}
		return id;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			// A missing permission throws SecurityException and a null TelephonyManager gives
			// NullPointerException; both are RuntimeExceptions caught below.
			String imei = telephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			String imsi = telephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (RuntimeException e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getMacAddress2(Context context) {
		try {
			// A null WifiManager or a null connection info also ends in the catch and yields "".
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets != null && nets.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nets.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// Only 4-byte, non-loopback addresses count, so IPv6 is skipped and the first
					// IPv4 address in interface order is returned; if there is none, "" is
					// returned.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no address
		}
		return "";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** "wifi", the mobile subtype (e.g. "LTE"), or "none". */
	@SuppressWarnings("deprecation")
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Mobile networks report a subtype such as "LTE"; when StringUtil.isEmpty reports that
		// empty, the type name, such as "MOBILE", is used.
		return StringUtil.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
	}

	public static String getOperatorName(Context context) {
		try {
			String name = telephony(context).getNetworkOperatorName();
			return name == null ? "" : name;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** "width*height" in pixels. */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A 1080 by 1920 screen gives "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * Returns null when the package lookup fails, which the two version getters turn into "" and
	 * 0.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getAppVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}
}
