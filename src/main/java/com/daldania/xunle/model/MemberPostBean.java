/*
 * Pairs a member uid with a role string, both read and written unchanged.
 */
package com.daldania.xunle.model;

public class MemberPostBean {
	private String role;
	private String uid;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
