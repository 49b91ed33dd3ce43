/*
 * Receives voice-recording events: start with a timeout hook, stop, cancel with duration, and
 * too-short.
 */
package com.daldania.xunle.view.chatedit;

public interface IAudioRecordCallBack {

	void timeShort();

	void cancelRecord(int recordDuration);

	void stopRecord();
	
	void startRecord(IRecordTimeoutCallBack recordTimeoutCallBack);

}
