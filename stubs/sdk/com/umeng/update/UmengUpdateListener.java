// Stand-in for Umeng update (com.umeng.update): hears the answer of an update check
// (status 0 new version, 1 none, 3 the server could not be asked).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse info);
}
