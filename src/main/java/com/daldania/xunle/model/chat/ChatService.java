package com.daldania.xunle.model.chat;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;

import java.util.Date;

public interface ChatService {

	/**
	 * Most calls declare MCException. getLocalPath, getCreateTime, getLastActive and
	 * setSessionCallback do not.
	 */
	public void openSession(String sessionId) throws MCException;

	public void closeSession(String sessionId) throws MCException;

	public void setSessionCallback(ListCacheStore callback);

	public boolean sendMessage(String to, String sessionId,
			String encryptedContent, MessageType type) throws MCException;

	public String getLocalPath(String key);

	public String downloadMessage(String savePath, String key)
			throws MCException;

	public void updateMessage(String savePath, String localPath, String type)
			throws MCException;

	public void deleteMessages(String sessionId, String key) throws MCException;

	public void markRead(String userId, String key) throws MCException;

	public void clearCache(String id) throws MCException;

	public Date getCreateTime(String sessionId);

	public Date getLastActive(String sessionId);

	public void removeMessage(String sessionId, String key) throws MCException;

	public void setIntValue(String sessionId, String key, int value)
			throws MCException;

	public void setStringValue(String sessionId, String key, String value)
			throws MCException;

	public String sendText(String to, String content) throws MCException;

	public String fetchChunk(String remoteId, int startIndex, int pageSize)
			throws MCException;

	/**
	 * Same as fetchChunk plus a leading sessionId. startIndex and pageSize are both ints, so keep
	 * their order.
	 */
	public String fetchPage(String sessionId, String remoteId, int startIndex,
			int pageSize) throws MCException;

	/**
	 * Varargs, so fields may be empty.
	 */
	public String buildMessage(String msgType, String... fields)
			throws MCException;

}
