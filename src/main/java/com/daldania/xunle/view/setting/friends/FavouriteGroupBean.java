/*
 * Holds one page of followed groups and their total, kept as a string, with plain getters and
 * setters.
 */
package com.daldania.xunle.view.setting.friends;

import com.daldania.xunle.model.group.GroupInfo;

import java.util.List;

/**
 * A page of the groups the user follows, with their total.
 */
public class FavouriteGroupBean {
	private List<GroupInfo> dataList;
	private String count;

	public List<GroupInfo> getDataList() {
		return dataList;
	}
	public void setDataList(List<GroupInfo> dataList) {
		this.dataList = dataList;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
