package com.daldania.xunle.model.chat;

/**
 * 未读消息监听
 */
public interface UnreadCountListener {

	/**
	 * 未读回调
	 * 
	 * @param noreadMsgCount
	 *            未读条数
	 */
	public void onNoreadMsgCountChanged(int noreadMsgCount);

}
