/*
 * Holds the profile of a timeline's owner for the friend-ring views, filled by setters and read
 * back by getters, several of which are aliases over one field. Age is not stored: it is worked
 * out from the birthday string each time it is read. The unread statistics come with the profile
 * as a FriendRingStat.
 */
package com.daldania.xunle.model.friendRing;

import com.daldania.xunle.util.DateUtil;

import com.daldania.xunle.model.VIPLevel;

public class TLUserInfo {
	private String avatar;
	private String backgroundImg;
	private String birthday;
	private String career;
	private String city;
	/**
	 * Read back only through getFavoriteState, which returns the int unchanged.
	 */
	private int fav;
	private int focusNumber;
	private int focusStatus;
	private String hxId;
	private String hxPassword;
	/**
	 * Exposed as getVideoAuth; no getter uses the name isAuth.
	 */
	private int isAuth;
	private String lastDynamic;
	private VIPLevel level;
	private String nickname;
	private int sex;
	private String signature;
	private String uid;
	/**
	 * Returned by getRingStat; stays null until setUnreadInfo runs.
	 */
	private FriendRingStat unreadInfo;

	/**
	 * Computed on every call by passing the stored birthday string to DateUtil.getAge, so the
	 * result follows whatever birthday was last set, null included, and no age is cached here.
	 */
	public int getAge() {
		return DateUtil.getAge(birthday);
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Same value as getAvatar; both read the one avatar field, so there is no separate URL to set.
	 */
	public String getAvatarUrl() {
		return avatar;
	}

	public String getBackgroundImg() {
		return backgroundImg;
	}

	public void setBackgroundImg(String backgroundImg) {
		this.backgroundImg = backgroundImg;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	public int getFavoriteState() {
		return fav;
	}

	public int getFocusNumber() {
		return focusNumber;
	}

	public void setFocusNumber(int focusNumber) {
		this.focusNumber = focusNumber;
	}

	public int getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(int focusStatus) {
		this.focusStatus = focusStatus;
	}

	/**
	 * Returns the sex code exactly as setSex stored it, with no mapping to another form.
	 */
	public int getGender() {
		return sex;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public void setHxPassword(String hxPassword) {
		this.hxPassword = hxPassword;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public void setLastDynamic(String lastDynamic) {
		this.lastDynamic = lastDynamic;
	}

	public void setLevel(VIPLevel level) {
		this.level = level;
	}

	/**
	 * Alias of getNickname over the same field, so either spelling reads what setNickname stored.
	 */
	public String getNickName() {
		return nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public FriendRingStat getRingStat() {
		return unreadInfo;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUnreadInfo(FriendRingStat unreadInfo) {
		this.unreadInfo = unreadInfo;
	}

	/** The owner's HX id, which the chat code takes first. */
	public String getHxId() {
		return hxId;
	}

	public int getVideoAuth() {
		return isAuth;
	}

	/**
	 * getVip and getVipLevel return the same level reference set by setLevel.
	 */
	public VIPLevel getVip() {
		return level;
	}

	public VIPLevel getVipLevel() {
		return level;
	}
}
