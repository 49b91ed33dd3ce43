/*
 * Describes one live photo of an activity by its id, image and thumbnail names, file extension and
 * an address prefix.
 */
package com.daldania.xunle.model;

import java.io.Serializable;

public class ActionLive implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageName;
	private String liveId;
	private String thumbName;
	private String extension;
	/**
	 * Stored apart from the names and extension; this class never joins them, so callers build any
	 * full address.
	 */
	private String urlPrefix;

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getExtension() {
		return extension;
	}

	public String getImageName() {
		return imageName;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public void setThumbName(String thumbName) {
		this.thumbName = thumbName;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getThumbName() {
		return thumbName;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}
}
