package com.daldania.xunle.model;

import java.util.ArrayList;

/**
 * Groups named flags under a title; the list is stored and returned as the same object, and is
 * null until set.
 */
public class NamedFlagGroup {
	private ArrayList<NamedFlag> items;
	private String title;

	public ArrayList<NamedFlag> getItems() {
		return items;
	}

	public void setItems(ArrayList<NamedFlag> items) {
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
