package com.belrevex.mobile.android.app;

/**
 * Raised when the network state changes; the source is the new state (a Boolean).
 */
public class NetworkChangedEvent {

	private Object source;

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}
}
