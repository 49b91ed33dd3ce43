/*
 * Carries login inputs (user id, login type, session name, password, token) as a serializable bean
 * whose accessors store values without checks.
 */
package com.daldania.xunle.model.user;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape and any member
 * change breaks reading older serialized copies.
 */
public class LoginInfo implements Serializable {
	private int userId;
	private int loginType;
	private String sessionName;
	private String password;
	private String token;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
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
}
