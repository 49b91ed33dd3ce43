/*
 * Pairs a page of group activities with a count; getItems returns the list exactly as set, or null
 * if setList never ran.
 */
package com.daldania.xunle.model.group;

import java.util.List;

public class GroupActivityInfoList {
	private int count;
	private List<GroupActivityInfo> list;

	public void setCount(int count) {
		this.count = count;
	}

	public List<GroupActivityInfo> getItems() {
		return list;
	}

	public void setList(List<GroupActivityInfo> list) {
		this.list = list;
	}
}
