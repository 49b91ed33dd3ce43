package com.daldania.xunle.model.chat;

/**
 * 语音处理
 */
public interface AudioPlayer {

	/**
	 * Takes the same arguments as downloadFile, but returns a boolean.
	 */
	public boolean send(long msgId, String key, int progress, int state);

	public void resend(long msgId, String key, int progress, int state);

	public void setStateListener(ChatStateListener listener);

	public void prepareFile(String tmpPath, String localPath);

	public boolean isGroupChat();

	public void cancel();

	public void release();
	
	/**
	 * sentId is a String, while the download methods take a long msgId.
	 */
	public void setChatTarget(String sentId, String localPath, boolean success);
	
	public String getUserName();
	
	public String getChatUserId();
}
