/*
 * Holds the register call's outcome: a textual status, an optional user and an optional account
 * list.
 */
package com.daldania.xunle.view.account;

import com.daldania.xunle.model.user.AccountInfo;
import com.daldania.xunle.model.user.User;

import java.util.ArrayList;

/**
 * Result of a register call: status "0" ok, "1" with the phone's account list, "2"/"3" with a user.
 */
public class RegisterUserInfo {
    /**
     * The status is text, so callers compare strings such as "0" rather than numbers.
     */
    private String status;
    private User user;
    /**
     * This class offers only a setter for the account list.
     */
    private ArrayList<AccountInfo> accountInfoList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAccountInfoList(ArrayList<AccountInfo> accountInfoList) {
        this.accountInfoList = accountInfoList;
    }
}
