/*
 * A user reference of uid, nickname and avatar, used as one entry of a TLDynamic's praise list; it
 * is Serializable so it can be stored with that dynamic.
 */
package com.daldania.xunle.model.friendRing;

import java.io.Serializable;

public class FriendRingPair implements Serializable {
	private static final long serialVersionUID = 1L;
	private String avatar;
	private String nickname;
	private String uid;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * setAvatarUrl and setAvatar fill the same avatar field, and the later call wins.
	 */
	public void setAvatarUrl(String avatarUrl) {
		this.avatar = avatarUrl;
	}

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setNickName(String nickName) {
		this.nickname = nickName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
