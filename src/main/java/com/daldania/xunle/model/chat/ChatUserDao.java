package com.daldania.xunle.model.chat;

import java.util.HashMap;

/**
 * 聊天用户Dao
 */
public interface ChatUserDao {

	/**
	 * 查找聊天用户
	 * 
	 * @param chatUserId
	 * @return
	 */
	public ChatUser getChatUser(String chatUserId);

	/**
	 * Extra data goes in as one String here. insertUserWithExtras takes it as a map instead.
	 */
	public long saveChatUser(String id, String remark, String picFullUrl,
			String city, int isGroup, int nochatCount, String properties,
			int recordId);

	/**
	 * 存储一条记录
	 * 
	 * @param id
	 * @param remark
	 * @param picFullUrl
	 * @param city
	 * @param isGroup
	 * @param noreadCount
	 * @param extras
	 */
	public long insertUserWithExtras(String id, String remark,
			String picFullUrl, String city, int isGroup, int noreadCount,
			HashMap<String, Integer> extras);

	/**
	 * 获得用户名
	 * 
	 * @param userId
	 * @return
	 */
	public String getUserName(String userId);

	/**
	 * 获得扩展字段
	 * 
	 * @param userId
	 * @return
	 */
	public String findUid(String userId, String extraField);

	/**
	 * Takes the remote user's id rather than the user's own.
	 */
	public int getUserStatus(String remoteUserId);

	
}
