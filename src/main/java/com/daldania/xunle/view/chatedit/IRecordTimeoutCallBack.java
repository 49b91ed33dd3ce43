/*
 * Passed to startRecord so the receiver can signal a recording timeout.
 */
package com.daldania.xunle.view.chatedit;

public interface IRecordTimeoutCallBack {
	
	public void onTimeout(); 

}
