/*
 * All three calls name the user by a nick string and can fail with MCException; getAuthInfo
 * returns the details as a XunleAuthInfo.
 */
package com.daldania.xunle.model.auth;

import com.daldania.xunle.core.MCException;

public interface AuthService {
    /**
     * 请求认证
     */
    boolean checkAuth(String key1, String key2, String nick) throws MCException;

    /**
     * 查看用户认证信息
     */
    public XunleAuthInfo getAuthInfo(String nick) throws MCException;

    /**
     * 判断用户是否已经认证
     */
    public boolean isAuthed(String nick) throws MCException;

}
