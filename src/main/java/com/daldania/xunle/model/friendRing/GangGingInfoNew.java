/*
 * A setter-only record of one GangGing entry: user fields (uid, nickname, avatar, birthday, sex,
 * level, isAuth), location and send time, a flower flag and type, and three color pairs for all,
 * boy and girl. FriendRingService returns lists of these and single entries.
 */
package com.daldania.xunle.model.friendRing;

public class GangGingInfoNew {
	private String avatar;
	private String birthday;
	/**
	 * Each color appears twice, as an int such as colorAll and a string such as colorAllVal; the
	 * two are set independently and nothing here keeps them consistent.
	 */
	private int colorAll;
	private String colorAllVal;
	private int colorBoy;
	private String colorBoyVal;
	private int colorGirl;
	private String colorGirlVal;
	private int hasFlower;
	private String id;
	private int isAuth;
	private int level;
	private String location;
	private String nickname;
	private String sendTime;
	private int sex;
	private int type;
	private String uid;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setColorAll(int colorAll) {
		this.colorAll = colorAll;
	}

	public void setColorAllVal(String colorAllVal) {
		this.colorAllVal = colorAllVal;
	}

	public void setColorBoy(int colorBoy) {
		this.colorBoy = colorBoy;
	}

	public void setColorBoyVal(String colorBoyVal) {
		this.colorBoyVal = colorBoyVal;
	}

	public void setColorGirl(int colorGirl) {
		this.colorGirl = colorGirl;
	}

	public void setColorGirlVal(String colorGirlVal) {
		this.colorGirlVal = colorGirlVal;
	}

	public void setHasFlower(int hasFlower) {
		this.hasFlower = hasFlower;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
