// Stand-in for the Easemob IM SDK (com.easemob): the connection listener.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	/** error -1014: the same user logged in elsewhere. */
	void onDisconnected(int error);
}
