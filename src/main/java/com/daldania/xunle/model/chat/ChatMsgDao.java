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
	public long countByType(int messageType);

	/**
	 * 修改消息状态
	 * 
	 * @param id
	 * @param state
	 * @return
	 */
	public long updateMsgState(long id, MessageState state);

	public ChatMsg findLatestMsg(String userId, String chatUserId,
			boolean isOrderRead);

	public int deleteMsg(ChatMsg chatMsg);

	/**
	 * The type is the enum here, while countByType takes the raw int from MessageType.getCode.
	 */
	public List<ChatMsg> listMsgsByType(String userId, MessageType type,
			ReplyState replyState);

	public String getLastMsgContent(String userId, String chatUserId,
			boolean isOrderRead);

	public ChatMsg findMsg(long msgId);

	public List<ChatConversation> listConversations(int topFlag);

	public long insertMsg(ChatMsg msg);

	public int countUnreadMsgs(String userId, String friendId,
			boolean isOrderRead);

	public List<ChatMsg> listMsgsByChatUser(String userId, String chatUserId,
			boolean asc);

	public long updateMsg(ChatMsg chatMsg);

	public long countMsgs(String userId, String friendId, boolean isOrderRead);

	/**
	 * startPos and size are both ints, so keep their order.
	 */
	public List<ChatMsg> listMsgsPaged(String userId, String friendId,
			int startPos, int size, boolean partial);

	/**
	 * The id is a String here, while updateMsgState and findMsg take a long.
	 */
	public int updateReplyState(String id, String userId,
			ReplyState replyState);

	public long countMsgsByUser(String userId);

}
