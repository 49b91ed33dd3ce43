/*
 * Holds a secret id, a secret key and a session token; only the token can be read back, and
 * PaymentManager signs pay requests with it as the appkey.
 */
package com.daldania.xunle.model.payment;

public class Credential {
	private String secretId;
	private String secretKey;
	private String sessionToken;

	public void setSecretId(String secretId) {
		this.secretId = secretId;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getSessionToken() {
		return sessionToken;
	}
}
