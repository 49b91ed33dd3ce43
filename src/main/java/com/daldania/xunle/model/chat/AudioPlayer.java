package com.daldania.xunle.model.chat;

/**
 * 语音处理
 */
public interface AudioPlayer {

	/**
	 * Takes the same arguments as downloadFile, but returns a boolean.
	 */
	public boolean tryDownload(long msgId, String key, int progress, int state);

	public void downloadFile(long msgId, String key, int progress, int state);

	public void setStateListener(ChatStateListener listener);

	public void prepareFile(String tmpPath, String localPath);

	public boolean isBusy();

	public void cancel();

	public void release();
	
	/**
	 * sentId is a String, while the download methods take a long msgId.
	 */
	public void startSending(String sentId, String localPath, boolean success);
	
	public String getTempPath();
	
	public String getCurrentFilePath();
}
