/*
 * Turns connectivity and location-provider broadcasts into callbacks on a single
 * NetReceiverListener. For connectivity it remembers the last network type and connected flag and
 * notifies only when either differs, or once when the network disappears. For provider changes it
 * reports whether the GPS provider is enabled.
 */
package com.daldania.xunle.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetConnectionReceiver extends BroadcastReceiver {
	private static final String TAG = "NetConnectionReceiver";
	/**
	 * This is kept per receiver instance, and -1 means no network was seen.
	 */
	private int lastNetworkType = -1;

	private boolean lastConnected = false;

	private NetReceiverListener listener;

	public NetConnectionReceiver(NetReceiverListener l){
		this.listener = l;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// matches() treats the action as a regular expression, where each dot matches any
		// character.
		if (intent.getAction().matches("android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			// No active network or background data off counts as lost; with lastNetworkType at -1
			// this reports once per loss, e.g. wifi up, then two loss broadcasts give one false,
			// and wifi returning differs from -1 and notifies again. A loss seen before any
			// network does not notify.
			if ((networkInfo == null) || !connectivityManager.getBackgroundDataSetting()) {
				if (lastNetworkType != -1) {
					lastNetworkType = -1;
					notifyConnection(false, networkInfo);
					Log.i(TAG, "connection lost");
				}
				return;
			}

			int networkType = networkInfo.getType();

			// A change of network type or of connected state notifies.
			boolean connected = networkInfo.isConnected();
			if (networkType != lastNetworkType || connected != lastConnected) {
				// State is recorded only after notifying, so a listener that throws leaves it
				// unchanged and the next broadcast notifies again.
				notifyConnection(networkInfo.isConnected(), networkInfo);
				Log.i(TAG, "new connection changed,  type:" + networkInfo.getTypeName()
						+ ", status," + networkInfo.getDetailedState());

				lastNetworkType = networkType;
				lastConnected = connected;
			}
			return;
		} else if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")
				||intent.getAction().matches("gps")) {
			boolean enable = false;
			LocationManager alm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// Only the GPS provider is checked, so any provider change reports the GPS state.
			if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
			{
				enable = true;
			}
			if(listener!=null){
				listener.onGpsChanged(enable);
			}

		}
	}

	private void notifyConnection(boolean connected, NetworkInfo mobile) {
		if(this.listener!=null)
			listener.onConnectionChanged(connected, mobile);
	}

	public static interface NetReceiverListener {
		void onGpsChanged(boolean enable);
		void onConnectionChanged(boolean connected, NetworkInfo mobile);
	}

}
