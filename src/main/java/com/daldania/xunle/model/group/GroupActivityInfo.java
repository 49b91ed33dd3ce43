/*
 * Carries one group activity: its identity, schedule, place, costs, pictures, contacts, comments
 * and praises. It is serializable so it can be passed between screens. Several setters write the
 * same field: setActId and setActivityId both write activityId, and setActName and setReplaceName
 * both write actName. containsMember scans the praises list to tell whether a given uid has
 * praised the activity.
 */
package com.daldania.xunle.model.group;

import com.daldania.xunle.model.friendRing.FriendRingMember;
import com.daldania.xunle.model.friendRing.FriendRingPair;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupActivityInfo implements Serializable {
	/**
	 * A serialized copy reads back only while this value matches; changing it makes older copies
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String activityId;
	private String actName;
	private int actStatus;
	private boolean applied;
	private int applyNum;
	private int author;
	private String avatar;
	/**
	 * A long, while createTime is kept as a String; getBeginTime returns it unchanged.
	 */
	private long beginTime;
	private int capacity;
	private List<FriendRingMember> comments;
	private ArrayList<Contact> contacts;
	private String costFemale;
	private String costMale;
	private String createTime;
	private String createUid;
	private String description;
	private String groupId;
	private String lat;
	private int limitType;
	private String lng;
	private String location;
	private String map;
	private String nickName;
	private Date operateTime;
	private ArrayList<String> pictures;
	private List<FriendRingPair> praises;
	private String title;
	private String userAvatar;

	/**
	 * Writes the same field as setActivityId, so whichever of the two runs last wins.
	 */
	public void setActId(String actId) {
		this.activityId = actId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * Reads title, which setTitle writes; actName is reached through getReplaceName instead.
	 */
	public String getActivityName() {
		return title;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public void setActStatus(int actStatus) {
		this.actStatus = actStatus;
	}

	public void setApplied(boolean applied) {
		this.applied = applied;
	}

	public int getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(int applyNum) {
		this.applyNum = applyNum;
	}

	public void setAuthor(int author) {
		this.author = author;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setComments(List<FriendRingMember> comments) {
		this.comments = comments;
	}

	public String getCostFemale() {
		return costFemale;
	}

	public String getCostMale() {
		return costMale;
	}

	public String getLng() {
		return lng;
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<Contact> contacts) {
		this.contacts = contacts;
	}

	public void setCostFemale(String costFemale) {
		this.costFemale = costFemale;
	}

	public void setCostMale(String costMale) {
		this.costMale = costMale;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<FriendRingMember> getComments() {
		return comments;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLimitType(int limitType) {
		this.limitType = limitType;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public List<FriendRingPair> getPraises() {
		return praises;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}

	public String getLat() {
		return lat;
	}

	public void setPictures(ArrayList<String> pictures) {
		this.pictures = pictures;
	}

	public void setPraises(List<FriendRingPair> praises) {
		this.praises = praises;
	}

	/**
	 * Returns description as setDescription stored it; no getter is named getDescription.
	 */
	public String getReplaceDesc() {
		return description;
	}

	public String getReplaceName() {
		return actName;
	}

	public void setReplaceName(String replaceName) {
		this.actName = replaceName;
	}

	/**
	 * Derived from applied alone: 1 when applied is true and 0 otherwise, so after
	 * setApplied(true) it returns 1. It does not read applyNum or capacity.
	 */
	public int getSeatCount() {
		return applied ? 1 : 0;
	}

	public String getMap() {
		return map;
	}

	public ArrayList<String> getPictures() {
		return pictures;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	/** Whether a praise entry of this activity belongs to the given member. */
	public boolean containsMember(String name) {
		// Both guards matter: a null praises list or a null name gives false instead of throwing.
		if (praises != null && name != null) {
			for (FriendRingPair p : praises) {
				// Calling equals on name rather than on p.getUid() keeps a praise entry with a
				// null uid from throwing. The first match ends the scan, so duplicate entries
				// change nothing.
				if (name.equals(p.getUid())) {
					return true;
				}
			}
		}
		return false;
	}
}
