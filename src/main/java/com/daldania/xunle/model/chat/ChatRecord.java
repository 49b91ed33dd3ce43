package com.daldania.xunle.model.chat;

import java.util.Date;

/**
 * 与某个聊天对象的会话：内容字段存当前用户id，聊天用户名存会话(聊天对象)id，时间加密字段存昵称，
 * 附加数据存最新消息，0/1字段存未读数，消息状态存认证状态，回复状态存VIP等级，已读标记存是否群聊，备注存环信id
 */
public class ChatRecord {

	// 发送类型
	public static int TYPE_SEND = 0;
	// 接收类型
	public static int TYPE_RECEIVE = 1;

	// 消息id
	private int msgId;

	// 消息内容
	private String content;

	// 聊天用户名
	private String chatUserName;

	// 聊天用户头像
	private String chatUserAvatar;

	// 时间加密字段
	private String dateEncode;

	// 附加数据
	private String extraData;

	// 聊天时间
	private Date chatTime;

	// 0:发送;1:接收
	private int fromOrTo;

	// 消息发送状态
	private int sendState;

	private int version;

	// 内容加密key
	private String keyEncode;

	// 消息状态
	private int msgState;

	// 消息是否已回复
	private int replyState;

	// 用于标记聊天是否已读
	private boolean read;

	// 该用户的备注
	private String remark;

	/**
	 * Plain holder with no validation. Fields start at 0, false or null.
	 */
	public ChatRecord() {
	};

	public int getReplyState() {
		return replyState;
	}

	public void setLevel(int replyState) {
		this.replyState = replyState;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setId(int msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setUserId(String content) {
		this.content = content;
	}

	public String getChatUserName() {
		return chatUserName;
	}

	public void setSessionId(String chatUserName) {
		this.chatUserName = chatUserName;
	}

	public String getChatUserAvatar() {
		return chatUserAvatar;
	}

	public void setAvatar(String chatUserAvatar) {
		this.chatUserAvatar = chatUserAvatar;
	}

	public String getDateEncode() {
		return dateEncode;
	}

	public void setName(String dateEncode) {
		this.dateEncode = dateEncode;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setPreview(String extraData) {
		this.extraData = extraData;
	}

	public Date getChatTime() {
		return chatTime;
	}

	/**
	 * Stores the given Date itself, not a copy, so later changes to that Date show through here.
	 */
	public void setUpdateTime(Date chatTime) {
		this.chatTime = chatTime;
	}

	public int getFromOrTo() {
		return fromOrTo;
	}

	public void setUnreadCount(int fromOrTo) {
		this.fromOrTo = fromOrTo;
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

	public int getMsgState() {
		return msgState;
	}

	public void setAuthStatus(int msgState) {
		this.msgState = msgState;
	}

	public boolean isRead() {
		return read;
	}

	public void setGroup(boolean read) {
		this.read = read;
	}

	public String getRemark() {
		return remark;
	}

	public void setHxId(String remark) {
		this.remark = remark;
	}

	public String getUserId() {
		return content;
	}

	public String getName() {
		return dateEncode;
	}

	public String getChatUserNickname() {
		return dateEncode;
	}

	public String getPreview() {
		return extraData;
	}

	public Date getUpdateTime() {
		return chatTime;
	}
}
