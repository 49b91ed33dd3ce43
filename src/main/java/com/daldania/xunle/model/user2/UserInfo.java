/*
 * Holds what the server returns for a user or version check: version name and code, update text, a
 * url, a type, the server time and two start images. fetchUser and queryUser in UserRepository
 * return it. startImage2 can be set but has no getter.
 */
package com.daldania.xunle.model.user2;

public class UserInfo {
	private String startImage1;
	private String startImage2;
	private long systemTime;
	private int type;
	private String updateDesc;
	private String url;
	private String version;
	private int versionCode;

	public int getVersionCode() {
		return versionCode;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	/**
	 * Reads the same updateDesc field as getUpdateDesc, so the two always agree.
	 */
	public String getDescription() {
		return updateDesc;
	}

	public int getType() {
		return type;
	}

	public long getSystemTime() {
		return systemTime;
	}

	public String getUrl() {
		return url;
	}

	public String getStartImage1() {
		return startImage1;
	}

	public void setStartImage1(String startImage1) {
		this.startImage1 = startImage1;
	}

	public void setStartImage2(String startImage2) {
		this.startImage2 = startImage2;
	}

	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
