/*
 * Carries one person as listed on the nearby screen and in related profile views: identity,
 * profile text, counters, coordinates, the file names and types of the latest dynamics, and
 * visitors. It is a plain holder filled through setters, and several fields go by other names.
 * birthday is written by both setBirthday and setBirthDay. nickname is read and written through
 * the getNickName/getNickname and setNickName/setNickname pairs. videoAuth is written by
 * setAuthStatus and setVideoAuth and read by getVideoStatus. Coordinates and distance are kept as
 * strings.
 */
package com.daldania.xunle.model.nearby;

import com.daldania.xunle.model.TaskDetail;
import com.daldania.xunle.model.VIPLevel;
import java.util.ArrayList;

public class NearbyPeaple {
	private int actFavoriteNum;
	private int actLaunchNum;
	private int actPartNum;
	private int actSignNum;
	private String address;
	/**
	 * Stored as setAge gives it; unlike TLUserInfo, the age here is not derived from birthday.
	 */
	private int age;
	private String avatar;
	private String birthday;
	private boolean black;
	private String career;
	private String city;
	private int coinCount;
	private int commentCount;
	private int dayCount;
	/**
	 * The raw distance string from setDistance; getLocation returns distanceText instead.
	 */
	private String distance;
	private String distanceText;
	private int downloadCount;
	private int fansNum;
	private int favorite;
	private int focusNum;
	private int focusStatus;
	private int giftCount;
	private String hxId;
	private int integral;
	private String lastDynamic;
	private String lat;
	private int levelPoints;
	private int likeCount;
	private String lng;
	private int msgCount;
	private String nickname;
	private ArrayList<String> photos;
	private String province;
	private String remarkName;
	private String seat;
	private String seatName;
	private int sex;
	private int shareCount;
	/**
	 * Set separately from shootFileTypes and shootNum, and nothing here keeps the two arrays or
	 * the count in step, so callers that pair them by index must check lengths.
	 */
	private String[] shootFileNames;
	private int[] shootFileTypes;
	private int shootNum;
	private String signature;
	private String signature2;
	private String uid;
	private int unreadCount;
	private int uploadCount;
	private String userStatus;
	private String userToken;
	private String video;
	private int videoAuth;
	private VIPLevel vipLevel;
	private ArrayList<TaskDetail> visitors;

	public void setActFavoriteNum(int actFavoriteNum) {
		this.actFavoriteNum = actFavoriteNum;
	}

	public void setActLaunchNum(int actLaunchNum) {
		this.actLaunchNum = actLaunchNum;
	}

	public void setActPartNum(int actPartNum) {
		this.actPartNum = actPartNum;
	}

	public void setActSignNum(int actSignNum) {
		this.actSignNum = actSignNum;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Writes videoAuth, the same field setVideoAuth writes, so getVideoStatus returns whichever
	 * was called last.
	 */
	public void setAuthStatus(int authStatus) {
		this.videoAuth = authStatus;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLng() {
		return lng;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * A second spelling that writes the same birthday field; getBirthday reads it back.
	 */
	public void setBirthDay(String birthDay) {
		this.birthday = birthDay;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCoinCount(int coinCount) {
		this.coinCount = coinCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDistanceText(String distanceText) {
		this.distanceText = distanceText;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	/**
	 * Returns shootNum as set, not the length of either dynamics array.
	 */
	public int getDynamicCount() {
		return shootNum;
	}

	/**
	 * Returns the array itself rather than a copy, so writing into it changes this object.
	 */
	public int[] getDynamicFlags() {
		return shootFileTypes;
	}

	public String[] getDynamicImages() {
		return shootFileNames;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getFocusNum() {
		return focusNum;
	}

	public void setFocusNum(int focusNum) {
		this.focusNum = focusNum;
	}

	public int getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(int focusStatus) {
		this.focusStatus = focusStatus;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setLastDynamic(String lastDynamic) {
		this.lastDynamic = lastDynamic;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLevelPoints(int levelPoints) {
		this.levelPoints = levelPoints;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * Returns distanceText: after setDistanceText(x) this returns x, whatever lat, lng or address
	 * hold.
	 */
	public String getLocation() {
		return distanceText;
	}

	public VIPLevel getVipLevel() {
		return vipLevel;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	/**
	 * getNickName and getNickname read one field, so a value set through either setter reads back
	 * through either getter.
	 */
	public String getNickName() {
		return nickname;
	}

	public void setNickName(String nickName) {
		this.nickname = nickName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLat() {
		return lat;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	/**
	 * Reads career, which setCareer writes.
	 */
	public String getProfession() {
		return career;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getSeat() {
		return seat;
	}

	public String getSeatName() {
		return seatName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public void setShootFileNames(String[] shootFileNames) {
		this.shootFileNames = shootFileNames;
	}

	public void setShootFileTypes(int[] shootFileTypes) {
		this.shootFileTypes = shootFileTypes;
	}

	public void setShootNum(int shootNum) {
		this.shootNum = shootNum;
	}

	public String getSignature() {
		return signature;
	}

	public String getSignature2() {
		return signature2;
	}

	public void setSignature2(String signature2) {
		this.signature2 = signature2;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getHxId() {
		return hxId;
	}

	public String getVideo() {
		return video;
	}

	public void setVideoAuth(int videoAuth) {
		this.videoAuth = videoAuth;
	}

	public int getVideoStatus() {
		return videoAuth;
	}

	public void setVipLevel(VIPLevel vipLevel) {
		this.vipLevel = vipLevel;
	}

	/**
	 * The stored list itself, not a copy; null until setVisitors runs.
	 */
	public ArrayList<TaskDetail> getVisitors() {
		return visitors;
	}

	public void setVisitors(ArrayList<TaskDetail> visitors) {
		this.visitors = visitors;
	}
}
