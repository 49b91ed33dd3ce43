/*
 * Carries everything shown for one activity: place and coordinates, organizer and merchant, cost,
 * gender and capacity limits, counts, and the nested comment, live-photo and member lists. Each
 * field is a plain value filled by a setter. A few getters read a field under a different name:
 * getIntroduce returns intro and getPartList returns members. Lists are stored and returned as the
 * same objects the caller passes in, with no copying. Because the class is Serializable, the
 * ActionDiscuss, ActionLive and Person elements in those lists are serialized along with it.
 */
package com.daldania.xunle.model;

import java.io.Serializable;
import java.util.List;

public class ActionInfo implements Serializable {
	/**
	 * Fixed at 1L; editing it makes objects serialized earlier unreadable through Java
	 * serialization.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	/**
	 * Latitude and longitude stay strings as received; callers needing numbers parse them, and a
	 * null or malformed string reaches them unchanged.
	 */
	private String latitude;
	private String longitude;
	/**
	 * capacity and maxCount are separate ints with their own setters; nothing ties one to the
	 * other or to signNumber.
	 */
	private int capacity;
	private int actType;
	private String city;
	private String contact;
	private String country;
	private String description;
	private int signStatus;
	/**
	 * Null until setDiscussList runs; getDiscussList hands back this same list, so edits made
	 * through either side show in the other.
	 */
	private List<ActionDiscuss> discussList;
	private String coverUrl;
	private int totalLiveNumber;
	private int gender;
	private String shareUrl;
	private String intro;
	private int totalCommentNumber;
	private int age;
	/**
	 * Handled the same way as discussList: null until set, and returned without copying.
	 */
	private List<ActionLive> liveList;
	private String location;
	private int maxCount;
	/**
	 * Written by setMembers and read only through getPartList, which returns this same list.
	 */
	private List<Person> members;
	private String actionId;
	private String nickname;
	private String organizer;
	private String merchantName;
	/**
	 * Stored as a plain int and returned unchanged by getPrice; no currency or unit conversion
	 * happens here.
	 */
	private int price;
	private int beansType;
	/**
	 * beans and beansType are set and read independently; nothing here checks them against price
	 * or costType.
	 */
	private int beans;
	private String publishUid;
	private String birthday;
	private String title;
	/**
	 * Unset int fields such as genderLimit, costType, signStatus and actType read 0, so a 0 cannot
	 * be told apart from a value that was never set.
	 */
	private int genderLimit;
	private int costType;
	private String summary;
	private int signNumber;
	private String merchantId;

	public String getActionId() {
		return actionId;
	}

	public int getActType() {
		return actType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAge() {
		return age;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getBeans() {
		return beans;
	}

	public int getBeansType() {
		return beansType;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setActType(int actType) {
		this.actType = actType;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getCostType() {
		return costType;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSignStatus(int signStatus) {
		this.signStatus = signStatus;
	}

	public List<ActionDiscuss> getDiscussList() {
		return discussList;
	}

	public void setDiscussList(List<ActionDiscuss> discussList) {
		this.discussList = discussList;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setTotalLiveNumber(int totalLiveNumber) {
		this.totalLiveNumber = totalLiveNumber;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGenderLimit() {
		return genderLimit;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Returns intro, the value given to setIntro; there is no separate introduce field.
	 */
	public String getIntroduce() {
		return intro;
	}

	public void setTotalCommentNumber(int totalCommentNumber) {
		this.totalCommentNumber = totalCommentNumber;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public List<ActionLive> getLiveList() {
		return liveList;
	}

	public void setLiveList(List<ActionLive> liveList) {
		this.liveList = liveList;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setMembers(List<Person> members) {
		this.members = members;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	/**
	 * Returns members as given to setMembers, or null if that setter was never called.
	 */
	public List<Person> getPartList() {
		return members;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setBeansType(int beansType) {
		this.beansType = beansType;
	}

	public String getPublishUid() {
		return publishUid;
	}

	public void setBeans(int beans) {
		this.beans = beans;
	}

	public void setPublishUid(String publishUid) {
		this.publishUid = publishUid;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public int getSignNumber() {
		return signNumber;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGenderLimit(int genderLimit) {
		this.genderLimit = genderLimit;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalCommentNumber() {
		return totalCommentNumber;
	}

	public int getTotalLiveNumber() {
		return totalLiveNumber;
	}

	public void setSignNumber(int signNumber) {
		this.signNumber = signNumber;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public int getPrice() {
		return price;
	}
}
