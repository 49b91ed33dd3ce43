/*
 * Row model for the mixed friends list. dataType decides whether person, the group fields or title
 * apply, and the other fields go unused for that row. Group name, avatar and groupType have
 * setters only here.
 */
package com.daldania.xunle.view.setting.friends;

import com.daldania.xunle.model.Person;

/**
 * One row of the friends list: a person (dataType 0), a group (1) or a section title (2).
 * groupType is 16 for created, 17 for applied and 18 for joined groups.
 */
public class FriendsGroupInfo {
	/**
	 * Not given a default, so a new row reads as 0 until setDataType is called.
	 */
	private int dataType;
	private Person person;
	private String title;
	private String group_id;
	private String group_name;
	private String group_avatar;
	private String group_createTime;
	/**
	 * Starts at -1 rather than 0 until setGroup_status is called.
	 */
	private int group_status = -1;
	private int groupType;

	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public Person getPerson() {
		return person;
	}
	public void setPerson(Person person) {
		this.person = person;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public void setGroup_avatar(String group_avatar) {
		this.group_avatar = group_avatar;
	}
	public String getGroup_createTime() {
		return group_createTime;
	}
	public void setGroup_createTime(String group_createTime) {
		this.group_createTime = group_createTime;
	}
	public int getGroup_status() {
		return group_status;
	}
	public void setGroup_status(int group_status) {
		this.group_status = group_status;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
}
