package com.daldania.xunle.model.group;

import java.io.Serializable;

/**
 * A serializable entry holding an id, a name and a phone value, kept in an activity's contacts
 * list.
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String phone;
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * This is the only writer of phone, and it is named setValue, so code filling a Contact must
	 * call it; there is no setPhone.
	 */
	public void setValue(String value) {
		this.phone = value;
	}
}
