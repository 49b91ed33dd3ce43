/*
 * Declares storage for chat messages: add, look up, list, page, count, update and delete ChatMsg
 * rows, either by message id or by a user and partner id pair. Message and reply state changes use
 * ChatMsg's nested MessageState and ReplyState enums.
 */
package com.daldania.xunle.model.chat;

import com.daldania.xunle.model.chat.ChatMsg.MessageState;
import com.daldania.xunle.model.chat.ChatMsg.ReplyState;

import java.util.List;

/**
 * 聊天消息Dao
 */
public interface ChatMsgDao {

	/**
	 * 返回某个类型的消息数
	 * 
	 * @param messageType
	 * @return
	 */
	public long deleteMsg(int messageType);

	/**
	 * 修改消息状态
	 * 
	 * @param id
	 * @param state
	 * @return
	 */
	public long updateState(long id, MessageState state);

	public ChatMsg getNewestMsg(String userId, String chatUserId,
			boolean isOrderRead);

	public long addBoxMsg(ChatMsg chatMsg);

	/**
	 * The type is the enum here, while findByType takes the raw int from MessageType.getValue.
	 */
	public List<ChatMsg> findMessages(String userId, MessageType type,
			ReplyState replyState);

	public String getLatestMsgKey(String userId, String chatUserId,
			boolean isOrderRead);

	public ChatMsg findMsg(long msgId);

	/**
	 * Returns ChatConversation rows rather than ChatMsg.
	 */
	public List<ChatConversation> findByType(int topFlag);

	public long addMsg(ChatMsg msg);

	public int countMessages(String userId, String friendId,
			boolean isOrderRead);

	public List<ChatMsg> listMsgsByChatUser(String userId, String chatUserId,
			boolean asc);

	public int updateMsg(ChatMsg chatMsg);

	public long deleteMessages(String userId, String friendId, boolean isOrderRead);

	public List<ChatMsg> loadMessages(String userId, String friendId,
			int startPos, int size, boolean partial);

	/**
	 * Takes the message id as a String, whereas findMsg and updateState take a long id.
	 */
	public int updateReplyState(String id, String userId,
			ReplyState replyState);

	public long deleteSendBoxMsgs(String userId);

}
