/*
 * Forwards identity checks to AuthService. When auth info is loaded, it keeps the result in a
 * public field and copies its state into the current user's saved record.
 */
package com.daldania.xunle.mediator;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.auth.AuthService;
import com.daldania.xunle.model.auth.XunleAuthInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.model.user.UserSession;

public class AuthMediator {
    private AuthService authService;
    private UserSession userService;
    public XunleAuthInfo authInfo;
    public AuthMediator(AuthService authService, UserSession userService) {
        this.authService = authService;
        this.userService = userService;
    }
    public boolean verifyAuth(String phoneNum, String idCard, String desc) throws MCException {
        return authService.checkAuth(phoneNum , idCard, desc);
    }
    public boolean isAuthValid(String phoneNum) throws MCException {
        return authService.isAuthed(phoneNum);
    }
    public XunleAuthInfo loadAuthInfo(String desc) throws MCException {
        // The result must not be null, because its auth state is read below.
        XunleAuthInfo authInfo =  authService.getAuthInfo(desc);
        this.authInfo = authInfo;
        User currUser = userService.getCurrentUser();
        // Saves the enum's ordinal, so reordering AuthState constants changes the number stored
        // for users. getCurrentUser must return a user.
        currUser.setShareCount(authInfo.getAuthState().ordinal());
        userService.saveUser(currUser);
        return authInfo;
    }
}
