/*
 * Declares a messaging contract: send or resend a message by id and text with redCount and
 * redType, pick a single or group target, report state to a ChatStateListener, then cancel or
 * release.
 */
package com.daldania.xunle.model.chat;

/**
 * 即时通讯(环信)会话
 */
public interface AudioPlayer {

	/**
	 * Takes the same arguments as resend, but returns a boolean.
	 */
	public boolean send(long msgId, String msg, int redCount, int redType);

	public void resend(long msgId, String msg, int redCount, int redType);

	public void setStateListener(ChatStateListener listener);

	public void prepareFile(String userId, String password);

	public boolean isGroupChat();

	public void cancel();

	public void release();
	
	public void setChatTarget(String id, String hxId, boolean isGroupChat);
	
	public String getUserName();
	
	public String getChatUserId();
}
