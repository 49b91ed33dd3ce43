/*
 * One comment, reply or flower row under a dynamic: its author (uid, nickname, avatar, auth, VIP
 * level), the user it answers (toUid, toNickname), its text, time, color, count and gift state. It
 * is Serializable so it can travel inside a serialized TLDynamic's comment list, and
 * serialVersionUID pins the stream version. Each nickname setter exists in two spellings that
 * write one field, so input using either key fills it.
 */
package com.daldania.xunle.model.friendRing;

import com.daldania.xunle.model.AUTH;
import com.daldania.xunle.model.VIPLevel;
import java.io.Serializable;
import java.util.Date;

public class FriendRingMember implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Codes compared against giftStatus; a row holding neither keeps the default 0 or whatever
	 * value was set.
	 */
	public static final int GIFT_TAKEN = 2;
	public static final int GIFT_EXPIRED = 3;
	private String actId;
	/**
	 * Held as an AUTH value and read through getAuthInfo; null until setAuth is called.
	 */
	private AUTH auth;
	private String avatar;
	private int color;
	private String content;
	private Date createTime;
	private String deleteStatus;
	private String did;
	private int giftStatus;
	private String id;
	/**
	 * VIP state as a VIPLevel, read through getVipLevel; null until setLevel is called.
	 */
	private VIPLevel level;
	private String nickname;
	private int num;
	private String replaceContent;
	private String toNickname;
	private String toUid;
	private String uid;

	public void setActId(String actId) {
		this.actId = actId;
	}

	public int getNum() {
		return num;
	}

	public void setAuth(AUTH auth) {
		this.auth = auth;
	}

	public AUTH getAuthInfo() {
		return auth;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setDeleteStatus(String deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getColor() {
		return color;
	}

	public void setGiftStatus(int giftStatus) {
		this.giftStatus = giftStatus;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/** Gift state of a flower row (GIFT_TAKEN or GIFT_EXPIRED). */
	public int getGiftStatus() {
		return giftStatus;
	}

	public void setLevel(VIPLevel level) {
		this.level = level;
	}

	/** The commenter's uid (reply target, profile link). */
	public String getUid() {
		return uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNickName(String nickName) {
		this.nickname = nickName;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getToNickname() {
		return toNickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setReplaceContent(String replaceContent) {
		this.replaceContent = replaceContent;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setToNickName(String toNickName) {
		this.toNickname = toNickName;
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

	/** The comment's id (cid of a reply or a delete). */
	public String getId() {
		return id;
	}

	public VIPLevel getVipLevel() {
		return level;
	}
}
