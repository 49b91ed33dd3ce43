/*
 * One comment entry with its author, optional target user, dynamic id, attached file name and
 * creation time. Getters rename some fields: getDynamicId returns did, getImages returns fileName
 * and getUserId returns uid.
 */
package com.daldania.xunle.model.friendRing;

import java.util.Date;

public class FriendRingItem {
	private String avatar;
	private String content;
	private Date createTime;
	private String did;
	private String fileName;
	private String id;
	private String isAuth;
	private String level;
	private String nickname;
	private String toNickname;
	private String toUid;
	private String uid;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/** The comment as "nickname: text", empty when there is no text. */
	public String getCommentText() {
		// Example: nickname "abc" with content "hi" gives "abc: hi"; a null or empty content gives
		// "" even when a nickname is set, while a null nickname with text gives "null: hi".
		return content == null || content.length() == 0 ? "" : nickname + ": " + content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDynamicId() {
		return did;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the single fileName string exactly as set, with no splitting into separate images.
	 */
	public String getImages() {
		return fileName;
	}

	public void setIsAuth(String isAuth) {
		this.isAuth = isAuth;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getNickName() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserId() {
		return uid;
	}
}
