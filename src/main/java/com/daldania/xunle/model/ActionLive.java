package com.daldania.xunle.model;

import java.io.Serializable;

public class ActionLive implements Serializable {
	private static final long serialVersionUID = 1L;
	private String coverUrl;
	private String liveId;
	private String startTime;
	private String status;
	private String title;

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getExtension() {
		return status;
	}

	public String getImageName() {
		return coverUrl;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getThumbName() {
		return startTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrlPrefix() {
		return title;
	}
}
