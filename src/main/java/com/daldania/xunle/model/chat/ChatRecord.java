package com.daldania.xunle.model.chat;

import java.util.Date;

/**
 * 某个用户的聊天记录，包含发送的，接收的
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

	public void setReplyState(int replyState) {
		this.replyState = replyState;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChatUserName() {
		return chatUserName;
	}

	public void setChatUserName(String chatUserName) {
		this.chatUserName = chatUserName;
	}

	public String getChatUserAvatar() {
		return chatUserAvatar;
	}

	public void setChatUserAvatar(String chatUserAvatar) {
		this.chatUserAvatar = chatUserAvatar;
	}

	public String getDateEncode() {
		return dateEncode;
	}

	public void setDateEncode(String dateEncode) {
		this.dateEncode = dateEncode;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public Date getChatTime() {
		return chatTime;
	}

	/**
	 * Stores the given Date itself, not a copy, so later changes to that Date show through here.
	 */
	public void setChatTime(Date chatTime) {
		this.chatTime = chatTime;
	}

	public int getFromOrTo() {
		return fromOrTo;
	}

	/**
	 * 0 means sent and 1 means received, the same values as TYPE_SEND and TYPE_RECEIVE.
	 */
	public void setFromOrTo(int fromOrTo) {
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

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public boolean isRead() {
		return read;
	}

	/**
	 * A new record reads as unread until this is called with true.
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
