/*
 * Wraps one page of group notices together with a count; getNotices returns the list exactly as
 * set.
 */
package com.daldania.xunle.model.group;

import java.util.List;

public class GroupNoticeInfo {
	private int count;
	private List<GroupNotice> notices;

	public void setCount(int count) {
		this.count = count;
	}

	public List<GroupNotice> getNotices() {
		return notices;
	}

	public void setNotices(List<GroupNotice> notices) {
		this.notices = notices;
	}
}
