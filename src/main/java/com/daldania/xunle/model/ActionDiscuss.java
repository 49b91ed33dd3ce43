/*
 * Holds one comment on an activity as plain fields: who wrote it, when, an optional image, like
 * and reply counts, and the reply target. Instances are filled through setters and read back
 * through getters; nothing here validates or derives values.
 */
package com.daldania.xunle.model;

import java.io.Serializable;

public class ActionDiscuss implements Serializable {
	/**
	 * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String avatar;
	private String toUid;
	/**
	 * Creation time is kept as the string received; no parsing or time-zone handling happens here.
	 */
	private String createTime;
	private String discussId;
	private String imageUrl;
	/**
	 * Counts are plain ints and read 0 until set.
	 */
	private int likeCount;
	private String nickname;
	private String reason;
	private String remark;
	private int replyCount;
	private String replyTo;
	private String userName;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDiscussId() {
		return discussId;
	}

	public void setDiscussId(String discussId) {
		this.discussId = discussId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
