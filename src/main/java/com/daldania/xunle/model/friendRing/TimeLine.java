/*
 * Bundles one page of a timeline: the list of dynamics, optional group data with its activities,
 * the owner's profile, and a ShowType naming which feed the page was loaded for. Every field
 * starts null or zero and is filled through setters.
 */
package com.daldania.xunle.model.friendRing;

import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.group.GroupInfo;
import java.util.List;

public class TimeLine {
	/**
	 * Names the feed a page belongs to; the constants carry no values of their own beyond their
	 * order.
	 */
	public enum ShowType {
		RINGS, NEARBY, SELF, OTHERS, GROUP
	}

	private List<TLDynamic> dynamics;
	private GroupInfo groupInfo;
	private int isNext;
	private List<GroupActivityInfo> groupDynamics;
	private ShowType showType;
	private TLUserInfo userInfo;

	public List<TLDynamic> getDynamics() {
		return dynamics;
	}

	public void setDynamics(List<TLDynamic> dynamics) {
		this.dynamics = dynamics;
	}

	public List<GroupActivityInfo> getGroupDynamics() {
		return groupDynamics;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public void setIsNext(int isNext) {
		this.isNext = isNext;
	}

	public void setGroupDynamics(List<GroupActivityInfo> groupDynamics) {
		this.groupDynamics = groupDynamics;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public ShowType getShowType() {
		return showType;
	}

	public TLUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(TLUserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
