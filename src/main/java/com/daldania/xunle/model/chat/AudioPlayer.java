package com.daldania.xunle.model.chat;

/**
 * 即时通讯(环信)会话
 */
public interface AudioPlayer {

	/**
	 * Takes the same arguments as resend, but returns a boolean.
	 */
	public boolean send(long msgId, String key, int progress, int state);

	public void resend(long msgId, String key, int progress, int state);

	public void setStateListener(ChatStateListener listener);

	public void prepareFile(String tmpPath, String localPath);

	public boolean isGroupChat();

	public void cancel();

	public void release();
	
	/**
	 * sentId is a String, while send and resend take a long msgId.
	 */
	public void setChatTarget(String sentId, String localPath, boolean success);
	
	public String getUserName();
	
	public String getChatUserId();
}
