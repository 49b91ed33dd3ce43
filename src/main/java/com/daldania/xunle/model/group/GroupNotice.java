/*
 * Holds one group notice: who acted, who it concerns, the group, its text, its time, its type and
 * its read state. isInvalid lets list code drop notices that lack the parts needed to render them.
 */
package com.daldania.xunle.model.group;

import com.daldania.xunle.model.user.User;

import java.util.Date;

public class GroupNotice {
	private User actUser;
	private String content;
	private Date createTime;
	private GroupInfo group;
	private String id;
	/**
	 * Kept apart from the boolean read: setRead does not change this int, and getIsRead does not
	 * look at read.
	 */
	private int isRead;
	private boolean read;
	private int status;
	private int systemType;
	private User toUser;
	private GroupNoticeType type;
	private User user;

	public void setActUser(User actUser) {
		this.actUser = actUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public GroupInfo getGroup() {
		return group;
	}

	public void setGroup(GroupInfo group) {
		this.group = group;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** A notice without its group, sender or a known type cannot be shown. */
	public boolean isInvalid() {
		// Checks only group, user and type; actUser, toUser and content may still be null on a
		// notice that passes.
		return group == null || user == null || type == null;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	public User getToUser() {
		return toUser;
	}

	public void setToUser(User toUser) {
		this.toUser = toUser;
	}

	public GroupNoticeType getType() {
		return type;
	}

	public void setType(GroupNoticeType type) {
		this.type = type;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
