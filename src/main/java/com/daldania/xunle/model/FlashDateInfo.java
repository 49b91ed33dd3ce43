/*
 * Describes one item with a title, subtitle, content, image and link, a time window, a count, the
 * image width and height, and a free-form extra string; values pass through setters and getters
 * unchanged.
 */
package com.daldania.xunle.model;

import java.io.Serializable;

public class FlashDateInfo implements Serializable {
	/**
	 * Fixed at 1L; changing it breaks reading instances serialized before.
	 */
	private static final long serialVersionUID = 1L;
	private String content;
	private int count;
	private String endTime;
	private String extra;
	/**
	 * width and height are plain ints, 0 until set; nothing here checks that they are positive or
	 * derives an aspect ratio.
	 */
	private int height;
	private String id;
	private String imageUrl;
	private String linkUrl;
	/**
	 * startTime and endTime stay strings; nothing parses them or checks their order.
	 */
	private String startTime;
	private String subtitle;
	private String title;
	private int width;

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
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

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
