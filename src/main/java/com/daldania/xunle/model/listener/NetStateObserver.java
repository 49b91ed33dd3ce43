/*
 * Registers and removes NetStateListener callbacks and answers whether a connection is up.
 */
package com.daldania.xunle.model.listener;

import com.daldania.xunle.netstate.NetStateListener;

public interface NetStateObserver {
	void addListener(NetStateListener l);

	void removeListener(NetStateListener l);

	boolean isConnected();
}
