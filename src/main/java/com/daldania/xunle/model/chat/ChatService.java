/*
 * Declares chat operations on a session or a remote user: deleting sessions and their messages,
 * checking content, greeting, video-auth invites, read and receipt reports, flower collection and
 * paged box loading. Results come back as Strings or Dates. A ListCacheStore can be registered
 * through setSessionCallback.
 */
package com.daldania.xunle.model.chat;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;

import java.util.Date;

public interface ChatService {

	/**
	 * Most calls declare MCException. loadHistory, getLastSendTime, getLastMsgTime and
	 * setSessionCallback do not.
	 */
	public void deleteSession(String sessionId) throws MCException;

	public void deleteSessionMsgs(String sessionId) throws MCException;

	public void setSessionCallback(ListCacheStore callback);

	/**
	 * Takes the MessageType enum itself, not its int code.
	 */
	public boolean checkMessage(String to, String sessionId,
			String encryptedContent, MessageType type) throws MCException;

	public String loadHistory(String key);

	public String fetchUserInfo(String savePath, String key)
			throws MCException;

	public void deleteMsg(String savePath, String localPath, String type)
			throws MCException;

	public void sayHello(String sessionId, String key) throws MCException;

	public void reportReceived(String userId, String key) throws MCException;

	public void clearRecords(String id) throws MCException;

	public Date getLastSendTime(String sessionId);

	public Date getLastMsgTime(String sessionId);

	public void inviteVideoAuth(String sessionId, String key) throws MCException;

	public void reportRead(String sessionId, String key, int value)
			throws MCException;

	public void setStringValue(String sessionId, String key, String value)
			throws MCException;

	public String collectFlowers(String to, String content) throws MCException;

	public String loadReceiveBox(String remoteId, int startIndex, int pageSize)
			throws MCException;

	/**
	 * Same as loadReceiveBox plus a leading sessionId. startIndex and pageSize are both ints, so keep
	 * their order.
	 */
	public String sendFlower(String sessionId, String remoteId, int startIndex,
			int pageSize) throws MCException;

	/**
	 * fields is varargs, so a call may pass none and the method then receives an empty array.
	 */
	public String queryFlowerStates(String msgType, String... fields)
			throws MCException;

}
