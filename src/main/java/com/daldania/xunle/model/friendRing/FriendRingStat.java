/*
 * Unread summary: the avatar and uid tied to the unread items and their count, which getCount
 * returns from unreadNum; unreadUid can be set but not read here.
 */
package com.daldania.xunle.model.friendRing;

public class FriendRingStat {
	private String unreadAvatar;
	private int unreadNum;
	private String unreadUid;

	public String getUnreadAvatar() {
		return unreadAvatar;
	}

	public int getCount() {
		return unreadNum;
	}

	public void setUnreadAvatar(String unreadAvatar) {
		this.unreadAvatar = unreadAvatar;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public void setUnreadUid(String unreadUid) {
		this.unreadUid = unreadUid;
	}
}
