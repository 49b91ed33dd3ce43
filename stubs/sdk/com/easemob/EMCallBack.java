// Stand-in for the Easemob IM SDK (com.easemob): the callback of login, logout and send.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
