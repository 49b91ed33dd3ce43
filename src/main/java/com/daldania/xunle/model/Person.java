/*
 * Holds one user's profile and account data: identity and login fields, profile text and photos,
 * social counts, group membership, verification state and VIP level. Many getters and setters are
 * aliases that read or write a shared field, so a change made through one name shows through every
 * other; the field comments list each group. Only getGroupLevel, getGroupNickname, isVideoVerified
 * and calculateAge compute anything, reading groupLevelMap, nickname, videoAuth and birthday.
 * Lists, the map and the Date are stored and returned as the same objects, with no copying.
 */
package com.daldania.xunle.model;

import com.daldania.xunle.model.group.GroupCreateStatus;
import com.daldania.xunle.util.DateUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Person implements Serializable {
	/**
	 * Fixed at 1L; changing it breaks reading objects serialized before.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The four activity counts each have a second reader: actFavoriteNum through getCollectCount,
	 * actLaunchNum through getLaunchCount, actPartNum through getJoinCount and actSignNum through
	 * getSignCount.
	 */
	private int actFavoriteNum;
	private int actLaunchNum;
	private int actPartNum;
	private int actSignNum;
	/**
	 * Written by both setAddress and setAddressText and read by both getAddress and getLocation,
	 * so the last write wins for all of them.
	 */
	private String address;
	/**
	 * Set only through setAge; calculateAge does not update it, so the two values can differ.
	 */
	private int age;
	/**
	 * album and photos are separate lists with their own setters; filling one leaves the other
	 * untouched.
	 */
	private ArrayList<String> album;
	/**
	 * Returned by getAvatar, getAvatarTime and getAvatarUrl alike, so all three give the same
	 * string.
	 */
	private String avatar;
	private String backgroundImg;
	/**
	 * Shared by getBeans, getBeanCount, getFlowerCount, getFlowers and getOnlineTime. Both
	 * setBeans and setOnlineTime write it, so setOnlineTime(30) followed by getFlowers() gives 30.
	 */
	private int beans;
	/**
	 * Written by setBirthday and setBirthDay; calculateAge reads it, so either setter changes the
	 * computed age.
	 */
	private String birthday;
	private boolean black;
	private String career;
	private GroupCreateStatus currentStatus;
	private long distance;
	private String dynamicTitle;
	private int fansNum;
	private String fansTime;
	/**
	 * favChildStatus, flowerNotify, msgRemind, prime and unreadCount have getters but no setters
	 * in this class, so within this class they stay at 0.
	 */
	private int favChildStatus;
	private int favoriteCount;
	private int flowerNotify;
	/**
	 * Also read by getAttentionCount.
	 */
	private int focusNum;
	/**
	 * Read through getFavStatus and getFocusState; setFocusStatus is its only writer.
	 */
	private int focusStatus;
	private String focusTime;
	private int ganggingTime;
	/**
	 * Written by setGift and setGiftCount, and read by getGift and getCoinCount.
	 */
	private int gift;
	/**
	 * Keyed by group id. It may stay null, which getGroupLevel treats like a missing key. It is
	 * protected, so subclasses can fill it directly.
	 */
	protected HashMap<String,Integer> groupLevelMap;
	/**
	 * Written by setGroupRole and setCurrentRole alike.
	 */
	private int groupRole;
	private String hobby;
	private String hxId;
	private String index;
	/**
	 * Read by getIntegral, getIntegration and getPoints, which always return the same value.
	 */
	private int integral;
	private String interest;
	private int inviteFrom;
	private int isNewFans;
	private String isPerfect;
	private String label;
	private String lastDynamic;
	private int level;
	/**
	 * Written by setMessage, setMessageCount and setMsgCount; getMessage returns whichever value
	 * was written last.
	 */
	private int message;
	private int msgRemind;
	/**
	 * The single store behind getName, getNickName, setNickName and getGroupNickname, which all go
	 * through getNickname or setNickname.
	 */
	private String nickname;
	private String region;
	private String signature;
	private String extraInfo;
	private String password;
	private String phone;
	private ArrayList<String> photos;
	private long prime;
	/**
	 * Kept as the Date object passed in, so changing that Date later changes this value too.
	 */
	private Date registerTime;
	/**
	 * role and groupRole are separate fields; setRole changes only role.
	 */
	private int role;
	private int sex;
	/**
	 * getShareImage and getShareImageUrl both return shareDownloadIcon, and getShareUrl returns
	 * shareDownloadUrl.
	 */
	private String shareDownloadIcon;
	private String shareDownloadUrl;
	/**
	 * Written by setShooterNum and setShootNum, and read by getShooterNum and getDynamicCount.
	 */
	private int shooterNum;
	/**
	 * Read by getId, getSessionId, getTag, getUid, getUserId and getUserName, and written by
	 * setUid and setUserId. A null uid flows through all of them.
	 */
	private String uid;
	private int unreadCount;
	private int uploadCount;
	/**
	 * A normal field like the rest, so it is included whenever the object is serialized.
	 */
	private String userToken;
	/**
	 * Numeric verification code in the order AUTH declares its constants; AUTH.fromValue turns it
	 * into a constant. getAuthState, getAuthStatus, getIsAuth, getVideoAuth and getVideoAuthStatus
	 * read it; setAuth, setAuthStatus, setIsAuth and setVideoAuth write it.
	 */
	private int videoAuth;
	/**
	 * Written by setVideoName and setFileName alike.
	 */
	private String videoName;
	/**
	 * Written by setVip and setVipLevel alike; null until one of them runs.
	 */
	private VIPLevel vipLevel;

	public int getActFavoriteNum() {
		return actFavoriteNum;
	}

	public void setActFavoriteNum(int actFavoriteNum) {
		this.actFavoriteNum = actFavoriteNum;
	}

	public int getActLaunchNum() {
		return actLaunchNum;
	}

	public void setActLaunchNum(int actLaunchNum) {
		this.actLaunchNum = actLaunchNum;
	}

	public int getActPartNum() {
		return actPartNum;
	}

	public void setActPartNum(int actPartNum) {
		this.actPartNum = actPartNum;
	}

	public int getActSignNum() {
		return actSignNum;
	}

	public void setActSignNum(int actSignNum) {
		this.actSignNum = actSignNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressText(String addressText) {
		this.address = addressText;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public ArrayList<String> getAlbum() {
		return album;
	}

	public void setAlbum(ArrayList<String> album) {
		this.album = album;
	}

	public int getAttentionCount() {
		return focusNum;
	}

	public void setAuth(int auth) {
		this.videoAuth = auth;
	}

	public int getAuthState() {
		return videoAuth;
	}

	public int getAuthStatus() {
		return videoAuth;
	}

	public void setAuthStatus(int authStatus) {
		this.videoAuth = authStatus;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarTime() {
		return avatar;
	}

	public String getAvatarUrl() {
		return avatar;
	}

	public String getBackgroundImg() {
		return backgroundImg;
	}

	public void setBackgroundImg(String backgroundImg) {
		this.backgroundImg = backgroundImg;
	}

	public int getBeanCount() {
		return beans;
	}

	public int getBeans() {
		return beans;
	}

	public void setBeans(int beans) {
		this.beans = beans;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBirthDay(String birthDay) {
		this.birthday = birthDay;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public int getCoinCount() {
		return gift;
	}

	public int getCollectCount() {
		return actFavoriteNum;
	}

	public void setCurrentRole(int currentRole) {
		this.groupRole = currentRole;
	}

	public void setCurrentStatus(GroupCreateStatus currentStatus) {
		this.currentStatus = currentStatus;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public int getDynamicCount() {
		return shooterNum;
	}

	public String getDynamicTitle() {
		return dynamicTitle;
	}

	public void setDynamicTitle(String dynamicTitle) {
		this.dynamicTitle = dynamicTitle;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public String getFansTime() {
		return fansTime;
	}

	public void setFansTime(String fansTime) {
		this.fansTime = fansTime;
	}

	public int getFavChildStatus() {
		return favChildStatus;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getFavStatus() {
		return focusStatus;
	}

	public void setFileName(String fileName) {
		this.videoName = fileName;
	}

	public int getFlowerCount() {
		return beans;
	}

	public int getFlowerNotify() {
		return flowerNotify;
	}

	public int getFlowers() {
		return beans;
	}

	public int getFocusNum() {
		return focusNum;
	}

	public void setFocusNum(int focusNum) {
		this.focusNum = focusNum;
	}

	public int getFocusState() {
		return focusStatus;
	}

	public void setFocusStatus(int focusStatus) {
		this.focusStatus = focusStatus;
	}

	public String getFocusTime() {
		return focusTime;
	}

	public void setFocusTime(String focusTime) {
		this.focusTime = focusTime;
	}

	public int getGanggingTime() {
		return ganggingTime;
	}

	public void setGanggingTime(int ganggingTime) {
		this.ganggingTime = ganggingTime;
	}

	public int getGift() {
		return gift;
	}

	public void setGift(int gift) {
		this.gift = gift;
	}

	public void setGiftCount(int giftCount) {
		this.gift = giftCount;
	}


	public HashMap<String,Integer> getGroupLevelMap() {
		return groupLevelMap;
	}

	public void setGroupLevelMap(HashMap<String,Integer> groupLevelMap) {
		this.groupLevelMap = groupLevelMap;
	}

	public int getGroupRole() {
		return groupRole;
	}

	public void setGroupRole(int groupRole) {
		this.groupRole = groupRole;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public String getId() {
		return uid;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getIntegration() {
		return integral;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public void setInviteFrom(int inviteFrom) {
		this.inviteFrom = inviteFrom;
	}

	public int getIsAuth() {
		return videoAuth;
	}

	public void setIsAuth(int isAuth) {
		this.videoAuth = isAuth;
	}

	public void setIsNewFans(int isNewFans) {
		this.isNewFans = isNewFans;
	}

	public void setIsPerfect(String isPerfect) {
		this.isPerfect = isPerfect;
	}

	public int getJoinCount() {
		return actPartNum;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLastDynamic() {
		return lastDynamic;
	}

	public void setLastDynamic(String lastDynamic) {
		this.lastDynamic = lastDynamic;
	}

	public int getLaunchCount() {
		return actLaunchNum;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLocation() {
		return address;
	}

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public void setMessageCount(int messageCount) {
		this.message = messageCount;
	}

	public void setMsgCount(int msgCount) {
		this.message = msgCount;
	}

	public int getMsgRemind() {
		return msgRemind;
	}

	public String getName() {
		return getNickname();
	}

	public String getNickName() {
		return getNickname();
	}

	public void setNickName(String nickName) {
		setNickname(nickName);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns beans: online time and bean count share one field.
	 */
	public int getOnlineTime() {
		return beans;
	}

	public void setOnlineTime(int onlineTime) {
		this.beans = onlineTime;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	public int getPoints() {
		return integral;
	}

	public long getPrime() {
		return prime;
	}

	public Date getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}

	public void setRole(int role) {
		this.role = role;
	}

	/** The uid, which the calls taking it send first. */
	public String getSessionId() {
		return uid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getShareDownloadIcon() {
		return shareDownloadIcon;
	}

	public void setShareDownloadIcon(String shareDownloadIcon) {
		this.shareDownloadIcon = shareDownloadIcon;
	}

	public String getShareDownloadUrl() {
		return shareDownloadUrl;
	}

	public void setShareDownloadUrl(String shareDownloadUrl) {
		this.shareDownloadUrl = shareDownloadUrl;
	}

	public String getShareImage() {
		return shareDownloadIcon;
	}

	public String getShareImageUrl() {
		return shareDownloadIcon;
	}

	public String getShareUrl() {
		return shareDownloadUrl;
	}

	public int getShooterNum() {
		return shooterNum;
	}

	public void setShooterNum(int shooterNum) {
		this.shooterNum = shooterNum;
	}

	public void setShootNum(int shootNum) {
		this.shooterNum = shootNum;
	}

	public int getSignCount() {
		return actSignNum;
	}

	/** The uid, which the calls taking it send first. */
	public String getTag() {
		return uid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

	public String getUserId() {
		return uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}

	public String getUserName() {
		// Returns the uid, not the nickname.
		return uid;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public int getVideoAuth() {
		return videoAuth;
	}

	public void setVideoAuth(int videoAuth) {
		this.videoAuth = videoAuth;
	}

	public int getVideoAuthStatus() {
		return videoAuth;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public boolean isVideoVerified() {
		// Only code 1 counts. Codes 0, 2 and 3, which are the none, reviewing and rejected states
		// in AUTH, all give false.
		return videoAuth == 1;
	}

	public void setVip(VIPLevel vip) {
		this.vipLevel = vip;
	}

	public VIPLevel getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(VIPLevel vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/** Level of this person in the group (0 when none is known). */
	public int getGroupLevel(String groupId) {
		// The map null check runs first, and the level null check keeps unboxing from throwing.
		// With the map {g1=3}, "g1" gives 3 and "g2" gives 0.
		Integer level = groupLevelMap == null ? null : groupLevelMap.get(groupId);
		return level == null ? 0 : level;
	}

	/** No per-group nickname is sent: the nickname is shown. */
	public String getGroupNickname(String groupId) {
		// groupId is ignored, so every group sees the same nickname, which is null if none is set.
		return getNickname();
	}

	/** Age in years from the birthday (yyyy-MM-dd), 0 when it is not known. */
	public long calculateAge() {
		// Reads birthday as last set by setBirthday or setBirthDay; the age field is neither read
		// nor updated here.
		return DateUtil.getAge(birthday);
	}
}
