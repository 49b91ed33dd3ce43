/*
 * A mutable link entry with title, subtitle and URL plus a selected flag; fields start as null or
 * false and are set and read back without checks.
 */
package com.daldania.xunle.model;

public class TaggedLink {
	private boolean selected;
	private String subtitle;
	private String title;
	private String url;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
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
