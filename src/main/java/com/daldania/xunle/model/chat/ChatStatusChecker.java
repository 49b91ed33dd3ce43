package com.daldania.xunle.model.chat;

/**
 * 聊天离线消息接口回调
 */
public interface ChatStatusChecker {

	public long addKey(String userId);

	/**
	 * The message id is a String here but a long from getLastMsgId.
	 */
	public boolean containsKey(String msgId);
	
}
