package com.daldania.xunle.model;

import java.io.Serializable;
import java.util.List;

public class ActionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String avatar;
	private String banner;
	private int capacity;
	private int category;
	private String city;
	private String contact;
	private String country;
	private String description;
	private int discount;
	private List<ActionDiscuss> discussList;
	private String endTime;
	private int followCount;
	private int gender;
	private String imageUrl;
	private String intro;
	private int joinCount;
	private int limit;
	private List<ActionLive> liveList;
	private String location;
	private int maxCount;
	private List<Person> members;
	private String name;
	private String nickname;
	private String organizer;
	private String phone;
	private int price;
	private int priority;
	private int rank;
	private String region;
	private String remark;
	private String startTime;
	private int state;
	private int status;
	private String summary;
	private int viewCount;
	private String website;

	public String getActionId() {
		return name;
	}

	public int getActType() {
		return category;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAge() {
		return limit;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public int getBeans() {
		return rank;
	}

	public int getBeansType() {
		return priority;
	}

	public String getBirthday() {
		return remark;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setCategory(int category) {
		this.category = category;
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
		return status;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCoverUrl() {
		return endTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public List<ActionDiscuss> getDiscussList() {
		return discussList;
	}

	public void setDiscussList(List<ActionDiscuss> discussList) {
		this.discussList = discussList;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGenderLimit() {
		return state;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntroduce() {
		return intro;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public String getLatitude() {
		return avatar;
	}

	public void setLimit(int limit) {
		this.limit = limit;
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
		return banner;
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
		return phone;
	}

	public String getMerchantPlace() {
		return website;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public List<Person> getPartList() {
		return members;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPublishUid() {
		return region;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getShareUrl() {
		return imageUrl;
	}

	public int getSignNumber() {
		return viewCount;
	}

	public int getSignStatus() {
		return discount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return startTime;
	}

	public int getTotalCommentNumber() {
		return joinCount;
	}

	public int getTotalLiveNumber() {
		return followCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public void setWebsite(String website) {
		this.website = website;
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
