/*
 * Gathers what a group profile screen shows: the GroupInfo, its owner and members, the latest
 * activity, online and activity counts, the viewer's role and focus state, and the viewer's
 * joined-group count against the allowed maximum. It is serializable for passing between screens.
 * Several getters are aliases over one field: getGroup and getGroupInfo, getJoinedGroupTotalNum
 * and getPostCount, and getJoinedGroupNum and getVisitCount.
 */
package com.daldania.xunle.model.group;

import com.daldania.xunle.model.Person;
import java.io.Serializable;
import java.util.ArrayList;

public class GroupProfileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private GroupActivityInfo activity;
	private int count;
	/**
	 * A long stored by setDistance and returned unchanged by getDistance.
	 */
	private long distance;
	private boolean focus;
	/**
	 * Read through getActivityCount.
	 */
	private int groupAct;
	private GroupInfo groupInfo;
	private int joinGroupCount;
	private int maxGroupCount;
	private ArrayList<Person> members;
	private int notice;
	private int onlineCount;
	private Person owner;
	private int role;

	public GroupActivityInfo getActivity() {
		return activity;
	}

	public void setActivity(GroupActivityInfo activity) {
		this.activity = activity;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public GroupInfo getGroup() {
		return groupInfo;
	}

	public void setGroupAct(int groupAct) {
		this.groupAct = groupAct;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public int getJoinedGroupNum() {
		return joinGroupCount;
	}

	/**
	 * Same value as getPostCount. With joinGroupCount 3 and maxGroupCount 5, getJoinedGroupNum
	 * returns 3 and this returns 5.
	 */
	public int getJoinedGroupTotalNum() {
		return maxGroupCount;
	}

	public void setJoinGroupCount(int joinGroupCount) {
		this.joinGroupCount = joinGroupCount;
	}

	public long getDistance() {
		return distance;
	}

	public void setMaxGroupCount(int maxGroupCount) {
		this.maxGroupCount = maxGroupCount;
	}

	public ArrayList<Person> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<Person> members) {
		this.members = members;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public Person getOwner() {
		return owner;
	}

	public void setOwner(Person owner) {
		this.owner = owner;
	}

	/** The most groups one may join (the join limit). */
	public int getPostCount() {
		return maxGroupCount;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getActivityCount() {
		return groupAct;
	}

	/** The groups the viewer has joined. */
	public int getVisitCount() {
		return joinGroupCount;
	}
}
