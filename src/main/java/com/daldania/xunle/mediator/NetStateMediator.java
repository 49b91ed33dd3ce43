/*
 * Connects to a NetStateObserver: the constructor registers this object as a listener, and
 * addListener, removeListener and isConnected pass through to the same observer. Its own callbacks
 * only log connection changes, and GPS changes are ignored.
 */
package com.daldania.xunle.mediator;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.model.chat.AudioPlayer;
import com.daldania.xunle.model.listener.NetStateObserver;
import com.daldania.xunle.netstate.NetStateListener;

public class NetStateMediator implements NetStateListener{
	private static final String logTag = "NetStateMediator";
	private NetStateObserver netState;

	public NetStateMediator(NetStateObserver netState, AudioPlayer imChating) {
		this.netState = netState;
		// From here on, this object receives connection callbacks.
		this.netState.addListener(this);
	}

	public void addListener(NetStateListener lsn) {
		this.netState.addListener(lsn);
	}

	public void removeListener(NetStateListener lsn) {
		this.netState.removeListener(lsn);
	}

	public boolean isConnected() {
		return netState.isConnected();
	}

	@Override
	public void onConectionChanged(boolean isConncted) {
		DebugLog.logDebug(logTag, "onConectionChanged : " + isConncted);
		DebugLog.logDebug(logTag, "onConectionChanged : imChating.reConnection forcefalse");
	}

	@Override
	public void onGpsChanged(boolean isEnabled) {

	}
}
