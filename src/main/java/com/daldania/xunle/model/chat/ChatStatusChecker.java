/*
 * Declares adding a message key and testing whether a key is present.
 */
package com.daldania.xunle.model.chat;

/**
 * 聊天离线消息接口回调
 */
public interface ChatStatusChecker {

	public long addKey(String msgKey);

	public boolean containsKey(String msgKey);
	
}
