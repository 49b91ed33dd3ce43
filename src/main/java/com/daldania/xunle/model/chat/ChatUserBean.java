/*
 * Carries a chat partner's ids, nickname, avatar, auth status, VIP level, flower counts, unread
 * count, an attached FlowerMsg and a group flag. getVipLevel substitutes a non-VIP level for null,
 * and isDifferentFrom checks a message's profile fields against another bean.
 */
package com.daldania.xunle.model.chat;

import com.daldania.xunle.model.VIPLevel;

import java.io.Serializable;

/**
 * Serializable chat partner entry. Fields not passed to a constructor keep Java defaults: 0 for
 * counts, false for group, null for references.
 */
public class ChatUserBean implements Serializable {
	/**
	 * Fixed serialization id; changing it stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -5493666463050141426L;
	public static final int CATEGORY_FRIEND = 1;
	public static final int CATEGORY_STRANGER = 3;
	private String hxId;
	private String id;
	private String nickname;
	private String avatar;
	private int authStatus;
	/**
	 * May be null, either from the constructor or from setVipLevel(null); read it through
	 * getVipLevel.
	 */
	private VIPLevel vipLevel;
	private int receivedFlowers;
	private int sentFlowers;
	private boolean group;
	private FlowerMsg flowerMsg;
	private int unreadCount;
	public ChatUserBean(String hxId, String id, String nickname, String avatar, int authStatus,
			VIPLevel vipLevel, boolean isGroup) {
		super();
		this.hxId = hxId;
		this.id = id;
		this.nickname = nickname;
		this.avatar = avatar;
		this.authStatus = authStatus;
		this.vipLevel = vipLevel;
		this.group = isGroup;
	}
	public ChatUserBean() {
		super();
	}

	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Never returns null: an unset level becomes VIPLevel.NOTVIP.
	 */
	public VIPLevel getVipLevel() {
		if(vipLevel == null)
			return VIPLevel.NOTVIP;
		return vipLevel;
	}
	public void setVipLevel(VIPLevel vipLevel) {
		this.vipLevel = vipLevel;
	}
	
	public int getReceivedFlowers() {
		return receivedFlowers;
	}

	public void setReceivedFlowers(int receivedFlowers) {
		this.receivedFlowers = receivedFlowers;
	}



	public int getSentFlowers() {
		return sentFlowers;
	}

	public void setSentFlowers(int sentFlowers) {
		this.sentFlowers = sentFlowers;
	}

	/**
	 * Ignores this instance and compares msg's nickname, avatar, auth status and level with
	 * other's, returning true at the first mismatch. msg's nickname and avatar must be non-null,
	 * because equals is called on them. other's level goes through getVipLevel, so if other has no
	 * level, msg's level is compared with NOTVIP.getValue().
	 */
	public boolean isDifferentFrom(ChatMsg msg, ChatUserBean other) {
		return !msg.getNickname().equals(other.getNickname())
				|| !msg.getAvatar().equals(other.getAvatar())
				|| msg.getAuthStatus() != other.getAuthStatus()
				|| msg.getLevel() != other.getVipLevel().getValue();
	}
	
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public FlowerMsg getFlowerMsg() {
		return flowerMsg;
	}

	public void setFlowerMsg(FlowerMsg flowerMsg) {
		this.flowerMsg = flowerMsg;
	}

	private int isFav;

	public String getId() {
		return id;
	}

	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public boolean isGroup() {
		return group;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}
}
