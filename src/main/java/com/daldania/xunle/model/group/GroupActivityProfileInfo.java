/*
 * Holds what an activity detail view needs: the activity, the group it belongs to and the people
 * who applied. getApplyUsers returns the stored list itself, so changes made through it show in
 * this object.
 */
package com.daldania.xunle.model.group;

import com.daldania.xunle.model.Person;
import java.util.ArrayList;

public class GroupActivityProfileInfo {
	private GroupActivityInfo activity;
	private ArrayList<Person> applyUsers;
	private GroupInfo group;

	public GroupActivityInfo getActivity() {
		return activity;
	}

	public void setActivity(GroupActivityInfo activity) {
		this.activity = activity;
	}

	public void setApplyUsers(ArrayList<Person> applyUsers) {
		this.applyUsers = applyUsers;
	}

	public GroupInfo getGroup() {
		return group;
	}

	public void setGroup(GroupInfo group) {
		this.group = group;
	}

	public ArrayList<Person> getApplyUsers() {
		return applyUsers;
	}
}
