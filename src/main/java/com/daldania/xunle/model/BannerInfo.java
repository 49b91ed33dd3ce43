/*
 * Describes one banner with an id, title, description, image, link and a type of WEBVIEW or VIDEO;
 * the fields can only be set here.
 */
package com.daldania.xunle.model;

import java.io.Serializable;

public class BannerInfo implements Serializable {
	public enum Type {
		WEBVIEW, VIDEO
	}

	private static final long serialVersionUID = 1L;
	private String bannerId;
	private String description;
	private String imageUrl;
	private String linkUrl;
	private String title;
	/**
	 * Null until setType runs, so code reading it must handle a missing type.
	 */
	private Type type;

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
