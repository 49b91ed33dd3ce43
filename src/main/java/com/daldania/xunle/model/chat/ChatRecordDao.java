/*
 * Declares storage for chat sessions keyed by the current user's id and a partner id. It covers
 * counting, checking, reading and deleting sessions, unread and flower counts, read marks and
 * drafts. It also updates a session's last message, user info or attached flower.
 */
package com.daldania.xunle.model.chat;

import java.util.Date;
import java.util.List;

/**
 * 聊天记录dao
 */
public interface ChatRecordDao {

	/**
	 * 返回聊天记录总数
	 * 
	 * @return
	 */
	public long countAll();

	public long removeUserSessions(String selfUserId);

	/**
	 * 查找聊天表中时间
	 * 
	 * @param selfUserId
	 * @param chatUserId
	 * @return
	 */
	public Date getChatTime(String selfUserId, String chatUserId);

	/**
	 * 查找未读消息的条数
	 * 
	 * @param selfUserId
	 * @return
	 */
	public int getUnreadCount(String selfUserId);

	public int getUnreadFlowerCount(String selfUserId, String chatUserId);

	public boolean hasSession(String selfUserId, String chatUserId);

	public long markRead(String selfUserId, String chatUserId);

	public long deleteSession(String selfUserId, String chatUserId);

	public long markFlowersCollected(String userId, String chatUserId);

	public boolean isRecordRead(String userId, String chatUserId);

	public String getDraft(String userId);

	public ChatRecord getSession(String userId, String chatUserId);

	/**
	 * The two trailing ints, recordType and recordSpecial, share a type, so a swapped call still
	 * compiles.
	 */
	public long updateUserInfo(String chatId, String userId,
			String remoteUserId, int recordType, int recordSpecial);

	public List<ChatRecord> loadSessions(String userId);

	public void updateBoxSession(String chatId, String userId,
			String content, String extraData, int state, Date date);

	/**
	 * Has the same parameter types in the same order as updateLastMsg, so the compiler cannot tell
	 * a call to the wrong one.
	 */
	public void replaceLastMsg(String userId, String chatUserId, String content,
			boolean isRead, Date date);

	public void updateLastFlower(String userId, String chatUserId,
			FlowerMsg flowerMsg);

	public long addSession(ChatRecord record);

	/**
	 * state and fromOrTo are both ints, so swapping them compiles without error.
	 */
	public long updateSessionUser(String userId, String chatUserId, String content,
			int state, int fromOrTo);

	public void updateLastMsg(String userId, String chatUserId,
			String lastMsg, boolean isRead, Date readTime);
	
	public List<ChatRecord> listRecordsByUser(String userId);
}
