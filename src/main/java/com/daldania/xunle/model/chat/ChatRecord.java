/*
 * Holds one chat session as the current user sees it: the partner's session id and hxId, avatar,
 * nickname, preview text, time, unread count, send state, version, content key, auth status, VIP
 * level and group flag. It is a plain bean with no logic. Two class-level ints give the direction
 * codes, 0 for send and 1 for receive.
 */
package com.daldania.xunle.model.chat;

import java.util.Date;

/**
 * 与某个聊天对象的会话
 */
public class ChatRecord {

	// 发送类型
	public static int TYPE_SEND = 0;
	// 接收类型
	public static int TYPE_RECEIVE = 1;

	// 会话记录id
	private int id;

	// 当前用户id
	private String userId;

	// 会话(聊天对象)id
	private String sessionId;

	// 聊天用户头像
	private String chatUserAvatar;

	// 聊天对象昵称
	private String nickname;

	// 最新消息
	private String preview;

	// 聊天时间
	private Date chatTime;

	// 未读数
	private int unreadCount;

	// 消息发送状态
	private int sendState;

	private int version;

	// 内容加密key
	private String keyEncode;

	// 认证状态
	private int authStatus;

	// VIP等级
	private int level;

	// 是否群聊
	private boolean group;

	// 环信id
	private String hxId;

	/**
	 * Leaves every field at its Java default: 0 for ints, false for group, null for strings and
	 * the date.
	 */
	public ChatRecord() {
	};

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getChatUserAvatar() {
		return chatUserAvatar;
	}

	/**
	 * Writes chatUserAvatar, which getChatUserAvatar returns.
	 */
	public void setAvatar(String chatUserAvatar) {
		this.chatUserAvatar = chatUserAvatar;
	}

	/**
	 * getName and getChatUserNickname both return this nickname.
	 */
	public void setName(String nickname) {
		this.nickname = nickname;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	/**
	 * Writes chatTime, which getUpdateTime returns.
	 */
	public void setUpdateTime(Date chatTime) {
		this.chatTime = chatTime;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getKeyEncode() {
		return keyEncode;
	}

	public void setKeyEncode(String keyEncode) {
		this.keyEncode = keyEncode;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return nickname;
	}

	public String getChatUserNickname() {
		return nickname;
	}

	public String getPreview() {
		return preview;
	}

	public Date getUpdateTime() {
		return chatTime;
	}
}
