package com.daldania.xunle.model.chat;

import com.daldania.xunle.model.VIPLevel;

import java.io.Serializable;

/**
 * Serializable chat partner entry. Fields not passed to a constructor keep Java defaults: 0 for
 * counts, false for online, null for references.
 */
public class ChatUserBean implements Serializable {
	/**
	 * Changing this id makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5493666463050141426L;
	public static final int CATEGORY_FRIEND = 1;
	public static final int CATEGORY_STRANGER = 3;
	private String userId;
	private String nickName;
	private String avatarUrl;
	private String signature;
	private int age;
	private VIPLevel vipLevel;
	private int receivedFlowers;
	private int sentFlowers;
	private boolean online;
	private FlowerMsg flowerMsg;
	private int unreadCount;
	/**
	 * Flower counts, flowerMsg and unreadCount are not set here, so they start at 0 or null.
	 */
	public ChatUserBean(String userId, String nickName, String avatarUrl, String signature, int age,
			VIPLevel vipLevel, boolean isOnline) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.avatarUrl = avatarUrl;
		this.signature = signature;
		this.age = age;
		this.vipLevel = vipLevel;
		this.online = isOnline;
	}
	/**
	 * Leaves vipLevel null; getVipLevel still answers NOTVIP.
	 */
	public ChatUserBean() {
		super();
	}

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	/**
	 * Never returns null. A missing level reads as NOTVIP, so callers can call getValue() on the
	 * result directly.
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
	 * msg and other must not be null, and neither may msg's chat user name or avatar, or this
	 * throws NullPointerException.
	 */
	public boolean isDifferentFrom(ChatMsg msg, ChatUserBean other) {
		return !msg.getNickname().equals(other.getAvatarUrl())
				|| !msg.getAvatar().equals(other.getSignature())
				|| msg.getAuthStatus() != other.getAge()
				|| msg.getLevel() != other.getVipLevel().getValue();
	}
	
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public FlowerMsg getFlowerMsg() {
		return flowerMsg;
	}

	public void setFlowerMsg(FlowerMsg flowerMsg) {
		this.flowerMsg = flowerMsg;
	}

	/*
	 * The chat code reads this bean by slot: userId holds the HX id, nickName the peer (or group)
	 * id, avatarUrl the nickname, signature the avatar, age the auth state, online the group flag.
	 */
	private int isFav;

	public String getId() {
		return nickName;
	}

	public String getHxId() {
		return userId;
	}

	public void setHxId(String hxId) {
		this.userId = hxId;
	}

	public boolean isGroup() {
		return online;
	}

	public String getNickname() {
		return avatarUrl;
	}

	public void setNickname(String nickname) {
		this.avatarUrl = nickname;
	}

	public String getAvatar() {
		return signature;
	}

	public void setAvatar(String avatar) {
		this.signature = avatar;
	}

	public int getAuthStatus() {
		return age;
	}

	public void setAuthStatus(int authStatus) {
		this.age = authStatus;
	}

	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}
}
