/*
 * Holds one user's authentication record: an id, a URL, a reason and a status, where the status
 * can only be set from a numeric code and is read back as an AuthState.
 */
package com.daldania.xunle.model.auth;

public class XunleAuthInfo {
    private String authId;
    /** 认证状态 */
    private AuthState authState;
    private String authUrl;
    private String authReason;

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getAuthReason() {
        return authReason;
    }

    public void setAuthReason(String authReason) {
        this.authReason = authReason;
    }

    public AuthState getAuthState() {
        return authState;
    }

    /**
     * 0 未认证 1 已经认证 2 正在认证 3认证失败
     */
    public void setAuthStateByCode(int code) {
        // Codes outside 0 to 3 match no case, so authState keeps its previous value, which is null
        // on a new object; for example, code 3 gives REJECT and code 7 leaves the state unchanged.
        switch (code) {
            case 0:
                this.authState = AuthState.UNAUTH;
                break;
            case 1:
                this.authState = AuthState.AUTHED;
                break;
            case 2:
                this.authState = AuthState.AUTHING;
                break;
            case 3:
                this.authState = AuthState.REJECT;
                break;
        }
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public enum AuthState {
        UNAUTH, AUTHED, AUTHING, REJECT
    }
}
