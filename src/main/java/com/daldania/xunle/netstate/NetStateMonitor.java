/*
 * Keeps a connected flag and a listener list, registers one NetConnectionReceiver on construction,
 * and fans each receiver callback out to every registered NetStateListener. The flag starts from
 * NetworkUtil.isNetworkAvailable and then follows the last onConnectionChanged value.
 */
package com.daldania.xunle.netstate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.daldania.xunle.model.listener.NetStateObserver;
import com.daldania.xunle.util.NetworkUtil;

import java.util.LinkedList;
import java.util.List;

public class NetStateMonitor implements NetStateObserver, NetConnectionReceiver.NetReceiverListener {

	private List<NetStateListener> listeners;
	private boolean connected;
	private Context context;

	public NetStateMonitor(Context c){
		context = c;
		connected = NetworkUtil.isNetworkAvailable(context);
		listeners = new LinkedList<NetStateListener>();
		// Runs last so the list exists before any callback iterates it.
		registerReceiver();
	}

	@Override
	public void addListener(NetStateListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListener(NetStateListener l) {
		listeners.remove(l);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Before Gingerbread the platform constant is unavailable, so the literal "gps" action is
		// registered instead; the receiver accepts both.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		} else {
			intentFilter.addAction("gps");
		}
		NetConnectionReceiver mNetConnectionReceiver = new NetConnectionReceiver(this);
		context.registerReceiver(mNetConnectionReceiver, intentFilter);
	}

	@Override
	public void onConnectionChanged(boolean connected, NetworkInfo mobile) {
		this.connected = connected;
		// Listeners run in addition order; adding or removing one from inside a callback makes the
		// LinkedList iterator throw ConcurrentModificationException.
		for(NetStateListener l : listeners){
			l.onConectionChanged(connected);
		}
	}

	@Override
	public void onGpsChanged(boolean enable) {
		for(NetStateListener l : listeners){
			l.onGpsChanged(enable);
		}
	}

}
