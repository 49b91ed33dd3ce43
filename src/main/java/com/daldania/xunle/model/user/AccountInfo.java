/*
 * Holds one account's credentials, session token, status counters and profile figures as a
 * serializable bean. Values pass straight through the accessors with no checks, so unset ints read
 * as 0 and unset strings as null.
 */
package com.daldania.xunle.model.user;

import java.io.Serializable;

public class AccountInfo implements Serializable {
	/**
	 * Fixed serialization version; changing it makes earlier serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1000;
	
	private String accountName;
	private String password;
	private String token;
	
	private int type;
	
	private int status;
	
	/**
	 * Stored as given; nothing here bounds, increments or resets it, so callers own the counting.
	 */
	private int retryCount;

	private String avatarUrl;

	private String uid;

	private int dynamicCount;

	private int fansCount;

	private int focusCount;
	
	public String getAccountName() {
		return accountName;
	}
	
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getRetryCount() {
		return retryCount;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setDynamicCount(int dynamicCount) {
		this.dynamicCount = dynamicCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public void setFocusCount(int focusCount) {
		this.focusCount = focusCount;
	}
}
