/*
 * One video entry: the owner's avatar and uid, text, play count, preview picture and video URL.
 * Several getters expose fields under other names: getTitle returns content, getPlayCount returns
 * count and getDynamicId returns did.
 */
package com.daldania.xunle.model.findvideo;

public class FindVideo {
	private String avatar;
	private String content;
	private int count;
	private String did;
	private int focus;
	private String time;
	private String uid;
	private String picture;
	private String videoUrl;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDynamicId() {
		return did;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public String getPicture() {
		return picture;
	}

	public int getPlayCount() {
		return count;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The title is the content text itself, so whatever setContent stores is what getTitle
	 * returns.
	 */
	public String getTitle() {
		return content;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
