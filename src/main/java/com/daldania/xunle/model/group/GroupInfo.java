package com.daldania.xunle.model.group;

import java.io.Serializable;

public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Read back only through isVerified.
	 */
	private boolean active;
	private String address;
	private boolean attention;
	private String avatar;
	private String background;
	private GroupCreateStatus createStatus;
	private String createTime;
	private int focus;
	private String groupId;
	private String hxId;
	private String introduce;
	private String lat;
	private int level;
	private String lng;
	private String nickName;
	private boolean noCheck;
	/**
	 * Written by setNumber and read by getMemberCount; no setter uses the field's own name.
	 */
	private int memberCount;
	private String owner;
	private String replaceIntroduce;
	private String replaceNickname;
	private int role;
	private int score;
	private GroupCreateStatus status;

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBulletin() {
		return nickName;
	}

	/** Longitude of the group. */
	public double getLongitude() {
		return toDouble(lng);
	}

	public String getCreateDate() {
		return createTime;
	}

	public void setCreateStatus(GroupCreateStatus createStatus) {
		this.createStatus = createStatus;
	}

	/** Latitude of the group. */
	public double getLatitude() {
		return toDouble(lat);
	}

	/**
	 * Null gives 0 without parsing. Other text is trimmed first, so " 39.9 " parses as 39.9, while
	 * text such as "abc" throws NumberFormatException, which is caught and turned into 0. A real 0
	 * coordinate and a missing one therefore look the same to callers.
	 */
	private static double toDouble(String value) {
		try {
			return value == null ? 0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBackground() {
		return background;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return nickName;
	}

	/**
	 * Returns owner, the value passed to setOwner.
	 */
	public String getGroupUid() {
		return owner;
	}

	/**
	 * Reads the field written by setHxId.
	 */
	public String getHxGroupId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	/** The group's name (GroupCreateActivity's "群名称"). */
	public String getNickName() {
		return nickName;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public String getName() {
		return nickName;
	}

	/**
	 * Writes nickName, the same field setNickName writes, so every name-style getter sees the
	 * change.
	 */
	public void setName(String name) {
		this.nickName = name;
	}

	public boolean isNeedValidate() {
		return noCheck;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNoCheck(boolean noCheck) {
		this.noCheck = noCheck;
	}

	public void setNumber(int number) {
		this.memberCount = number;
	}

	/** Joining goes through validation ("check" 0). */
	public boolean isOpen() {
		return noCheck;
	}

	/**
	 * Writes noCheck, so it changes isNeedValidate as well as isOpen.
	 */
	public void setOpen(boolean open) {
		this.noCheck = open;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return createTime;
	}

	public String getReplaceIntroduce() {
		return replaceIntroduce;
	}

	public void setReplaceIntroduce(String replaceIntroduce) {
		this.replaceIntroduce = replaceIntroduce;
	}

	public void setReplaceNickname(String replaceNickname) {
		this.replaceNickname = replaceNickname;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setStatus(GroupCreateStatus status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public boolean isAttention() {
		return attention;
	}

	/** The group passed review (status 1). */
	public boolean isVerified() {
		return active;
	}
}
