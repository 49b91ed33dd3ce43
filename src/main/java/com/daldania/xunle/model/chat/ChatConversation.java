/*
 * Holds one row of a chat list: the partner's ids, name and avatar, pin and group flags, last time
 * and content, unread count and VIP level, plus a sender id, a type code, a read flag and an auth
 * status. Several accessors are named differently from the fields they touch, so match each getter
 * and setter pair by the field it uses, not by its name. getTime and getSessionId only delegate to
 * getCreateTime and getConversationId.
 */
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

	// VIP等级
	private int vipLevel;
	
	// last message digest
	private String lastMsgDigest;

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * Reads chatUserId, the partner id that setToUid writes; the sender id is kept apart in
	 * fromUid.
	 */
	public String getToUid() {
		return chatUserId;
	}

	public void setToUid(String chatUserId) {
		this.chatUserId = chatUserId;
	}

	public String getNickname() {
		return chatUserName;
	}

	public void setNickname(String chatUserName) {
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

	/**
	 * getCreateTime, setCreateTime and getTime all use lastTime.
	 */
	public Date getCreateTime() {
		return lastTime;
	}

	public void setCreateTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getAvatar() {
		return avatarUrl;
	}

	public void setAvatar(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * Only a groupFlag of exactly 1 counts; 0, 2 or any other value reads as not a group, and
	 * isTop treats topFlag the same way.
	 */
	public boolean isGroup() {
		return (this.groupFlag == 1);
	}

	public boolean isTop() {
		return (this.topFlag == 1);
	}

	public int getVipLevel() {
		return vipLevel;
	}

	/**
	 * Writes vipLevel, the field getVipLevel returns.
	 */
	public void setLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getConversationId() {
		return conversationId;
	}

	/**
	 * Writes conversationId, which getConversationId and getSessionId read back; getId returns
	 * hxId instead, and only setHxId writes that.
	 */
	public void setId(int conversationId) {
		this.conversationId = conversationId;
	}

	public String getLastMsgDigest() {
		return lastMsgDigest;
	}

	public void setLastMsgDigest(String lastMsgDigest) {
		this.lastMsgDigest = lastMsgDigest;
	}

	// 发送方ID
	private String fromUid;

	// 0:打招呼 1:视频认证邀请
	private int type;

	private int read;

	private int authStatus;

	private String hxId;

	public String getFromUid() {
		return fromUid;
	}

	/**
	 * Stores into fromUid, which getFromUid returns.
	 */
	public void setUid(String uid) {
		this.fromUid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	/** The auth state (passed where a chat user's age slot carries it). */
	public int getAuthStatus() {
		return authStatus;
	}

	/**
	 * True only when setAuthStatus stored 1.
	 */
	public boolean isVideoAuth() {
		return authStatus == 1;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public String getId() {
		return hxId;
	}

	public Date getTime() {
		return getCreateTime();
	}

	/** Row id of this sent-box message. */
	public int getSessionId() {
		return getConversationId();
	}
}
