/*
 * Describes one secondary menu entry as an icon, a title and a target address, each read and
 * written unchanged.
 */
package com.daldania.xunle.model;

public class ActionSecondMenu {
	private String icon;
	private String title;
	private String url;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
