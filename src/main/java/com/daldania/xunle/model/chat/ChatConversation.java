package com.daldania.xunle.model.chat;

import java.util.Date;

/**
 * 聊天会话模型
 */
public class ChatConversation {

	private int conversationId;

	// 好友的用户id
	private String chatUserId;

	// 好友昵称
	private String chatUserName;

	// 置顶
	private int topFlag;

	// 群标志
	private int groupFlag;

	// 最近时间
	private Date lastTime;

	// 最后一条聊天记录的内容
	private String lastContent;

	// 好友头像
	private String avatarUrl;

	// 最近未读消息条数
	private int unreadCount;

	// 排序
	private int sortOrder;
	
	// last message digest
	private String lastMsgDigest;

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getChatUserId() {
		return chatUserId;
	}

	public void setChatUserId(String chatUserId) {
		this.chatUserId = chatUserId;
	}

	public String getChatUserName() {
		return chatUserName;
	}

	public void setChatUserName(String chatUserName) {
		this.chatUserName = chatUserName;
	}

	public int getTopFlag() {
		return topFlag;
	}

	public void setTopFlag(int topFlag) {
		this.topFlag = topFlag;
	}

	public int getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}

	public Date getLastTime() {
		return lastTime;
	}

	/**
	 * Stores the given Date itself, not a copy.
	 */
	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * True only when groupFlag is exactly 1. The default 0, and also 2 or -1, all count as not a
	 * group.
	 */
	public boolean isGroup() {
		return (this.groupFlag == 1);
	}

	/**
	 * True only when topFlag is exactly 1. Any other value, including the default 0, counts as not
	 * on top.
	 */
	public boolean isTop() {
		return (this.topFlag == 1);
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getConversationId() {
		return conversationId;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}

	public String getLastMsgDigest() {
		return lastMsgDigest;
	}

	public void setLastMsgDigest(String lastMsgDigest) {
		this.lastMsgDigest = lastMsgDigest;
	}

}
