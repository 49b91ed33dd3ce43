/*
 * Carries one friends-list result from the friend model, whether read from cache or delivered in a
 * handler message: the entries, the total friend count shown in the header, and an error text
 * that, when non-empty, stops FriendsPrenster from opening group creation.
 */
package com.daldania.xunle.view.setting.friends;

import java.util.List;

public class FriendsBean {
	private String createGroupError;
	private List<FriendsGroupInfo> dataList;
	private int friendsCount;
	public String getCreateGroupError() {
		return createGroupError;
	}
	public void setCreateGroupError(String createGroupError) {
		this.createGroupError = createGroupError;
	}
	public List<FriendsGroupInfo> getDataList() {
		return dataList;
	}
	public void setDataList(List<FriendsGroupInfo> dataList) {
		this.dataList = dataList;
	}
	public int getFriendsCount() {
		return friendsCount;
	}
	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}
}
