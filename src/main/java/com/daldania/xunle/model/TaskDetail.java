/*
 * Carries one user's profile and visit fields: avatar, nickname, birthday, sex, level, auth,
 * distance, last dynamic, extension, visit time and uid. It is filled through setters, and only
 * avatar, extension, uid and path can be read back through this class's methods.
 */
package com.daldania.xunle.model;

public class TaskDetail {
	private int auth;
	private String avatar;
	private String birthday;
	private String distance;
	private String extension;
	private String lastDynamic;
	private int level;
	private String nickname;
	private String path;
	private int sex;
	private String uid;
	private String visitTime;

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setLastDynamic(String lastDynamic) {
		this.lastDynamic = lastDynamic;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * setNickName and setNickname both write the one nickname field, so input using either
	 * spelling fills it and the later call wins.
	 */
	public void setNickName(String nickName) {
		this.nickname = nickName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPath() {
		return path;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}
}
