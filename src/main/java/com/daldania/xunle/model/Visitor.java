/*
 * Describes one visitor entry: the visitor's profile fields plus the source and time of the visit,
 * with the VIP state held as a VIPLevel rather than a raw code. Age is not stored but computed
 * from the birthday string whenever it is asked for.
 */
package com.daldania.xunle.model;

import com.daldania.xunle.util.DateUtil;

import java.util.Date;

public class Visitor {
	private String avatar;
	private String birthDay;
	private String extension;
	private String lastDynamic;
	private String nickName;
	private int sex;
	private String uid;
	private int videoAuth;
	/**
	 * Null until setVipLevel is called; nothing here defaults it to NOTVIP, so readers of
	 * getVipLevel must handle null.
	 */
	private VIPLevel vipLevel;
	private String visitSource;
	private Date visitTime;

	/**
	 * Computed on every call by DateUtil.getAge from the stored birthDay string, so the result
	 * follows whatever that helper does with a null or unparseable date, and there is no cached
	 * age to keep in sync.
	 */
	public int getAge() {
		return DateUtil.getAge(birthDay);
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getLastDynamic() {
		return lastDynamic;
	}

	public void setLastDynamic(String lastDynamic) {
		this.lastDynamic = lastDynamic;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVideoAuth(int videoAuth) {
		this.videoAuth = videoAuth;
	}

	public VIPLevel getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(VIPLevel vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setVisitSource(String visitSource) {
		this.visitSource = visitSource;
	}

	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}
}
