/*
 * Holds the data for one share task: the title, text, description, link and image URL used to
 * build a share, a thumbnail as raw bytes, a flower count and a task status. It is a plain mutable
 * bean that is filled through setters and read back through getters, and nothing is validated or
 * defaulted beyond Java's zero and null.
 */
package com.daldania.xunle.model;

public class ShareFlowerTask {
	private int flowerCount;
	private String shareContent;
	private String shareDesc;
	private String shareImageUrl;
	private String shareTitle;
	private String shareUrl;
	private int taskStatus;
	/**
	 * The array reference is stored and returned as is, so a caller that changes the array it
	 * passed in or got back also changes this object's thumbnail.
	 */
	private byte[] thumbnail;

	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}
}
