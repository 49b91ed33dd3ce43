// Stand-in for Umeng update (com.umeng.update): hears an update download.
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int status, String file);
}
