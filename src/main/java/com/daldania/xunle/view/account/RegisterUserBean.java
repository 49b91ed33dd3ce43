package com.daldania.xunle.view.account;

import com.daldania.xunle.model.user.LoginInfo;

import java.io.Serializable;

/**
 * What the register screens collect, handed between them in fragment arguments.
 * fromFlag 0 is a telephone registration, above 0 a third-party one (openId/authID set).
 */
public class RegisterUserBean implements Serializable {
    private String telephone;
    private String captcha;
    private String password;
    private String nickName;
    private String avatarUrl;
    private String birthday;
    private String openId;
    private String authID;
    private int sex;
    private int fromFlag;
    private boolean agree;
    private LoginInfo loginInfo;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAuthID() {
        return authID;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getFromFlag() {
        return fromFlag;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    /** Keeps the server's answer to a third-party login. It carries no open id or auth id, so those and fromFlag stay unset. */
    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
