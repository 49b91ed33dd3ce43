/*
 * Holds one part entry tied to an activity: its id, name, title and content, the poster's avatar,
 * nickname, age, gender and distance, a price, and several status codes with a reason. Values
 * arrive through setters. Most can be read through matching getters, and getBeansNumber reads
 * price under a second name.
 */
package com.daldania.xunle.model;

public class ActionPartInfo {
	private String content;
	private int passStatus;
	private String avatar;
	private String footer;
	private String nickname;
	private int appealStatus;
	private String linkUrl;
	private String actionTitle;
	private String partId;
	private String partName;
	/**
	 * Read by both getPrice and getBeansNumber, so the two always agree; setPrice is the only
	 * writer.
	 */
	private int price;
	private String actionId;
	/**
	 * Kept as an opaque string, set by setSign and returned as is.
	 */
	private String sign;
	private int age;
	/**
	 * status, passStatus and appealStatus are separate codes, each set and read on its own; unset,
	 * they read 0.
	 */
	private int status;
	/**
	 * Distance is a preformatted string; no unit or number conversion happens here.
	 */
	private String distance;
	/**
	 * Returned by getReason as set; null when it was never set.
	 */
	private String reason;
	private String title;
	private int gender;

	public String getActionId() {
		return actionId;
	}

	public String getActionTitle() {
		return actionTitle;
	}

	public int getAge() {
		return age;
	}

	public int getAppealStatus() {
		return appealStatus;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Returns price, the same value getPrice returns.
	 */
	public int getBeansNumber() {
		return price;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPassStatus(int passStatus) {
		this.passStatus = passStatus;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDistance() {
		return distance;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public int getGender() {
		return gender;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAppealStatus(int appealStatus) {
		this.appealStatus = appealStatus;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setActionTitle(String actionTitle) {
		this.actionTitle = actionTitle;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public int getPassStatus() {
		return passStatus;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getReason() {
		return reason;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
