/*
 * Declares remote account operations: login by password or token, two registration forms,
 * verification codes, password reset, device and account binding, logout and deletion, profile and
 * location updates, share links, banners, version checks, file lookup and upload. Every method
 * declares MCException, so callers handle failure per call; results come back as User,
 * RegisterUserInfo, a BannerInfo list or a String whose format the implementation decides.
 */
package com.daldania.xunle.model.user;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.BannerInfo;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.view.account.RegisterUserInfo;

import java.util.ArrayList;

public interface UserRemote {
    void setCallback(ListCacheStore callback);

    User loginByAccount(String account, String password, String deviceType, String appChannel, String location) throws MCException;

    void cancelRequest(String reqType) throws MCException;

    /**
     * Fourteen positional parameters, mostly Strings, so swapped arguments of the same type still
     * compile; keep call sites in declared order.
     */
    User register(String account, String pwd, String nickName, int sex, String headImgUrl, int ageStage,
                  String vipType, String referralCode, String authCode, String avatar, String extend1, String phone, String iccid, String province)
            throws MCException;

    /**
     * Fifteen positional parameters; here ageLevel is an int and ageStage a String, unlike
     * register where ageStage is an int.
     */
    User registerWithProfile(String nickName, String referralCode, String vipType, String avatar, int sex, String token, int ageLevel, String type, String location, String phone, String iccid,
                             String ageStage, String expire, String account, String pwd)
            throws MCException;

    /**
     * Eight String parameters in a row, so argument order is checked by nothing but the call site.
     */
    User loginWithToken(String account, String token, String deviceType, String appChannel, String location, String phone, String referralCode, String iccid) throws MCException;


    void sendVerifyCode(String account) throws MCException;

    /**
     * payMode and contentId are passed as doubles.
     */
    String queryLocationName(String account, double payMode, double contentId) throws MCException;


    String queryInfoByIndex(String itemType, int pageIndex, String pageSize) throws MCException;

    void resetPassword(String account) throws MCException;

    void bindDevice(String iccid, String account, int type) throws MCException;

    void logoutUser(String account) throws MCException;

    String updateLocation(String account, String token, double time, double payCode) throws MCException;

    String getShareUrl(String account, String friendNick, String itemType) throws MCException;

    void modifyProfile(String vopImg, String item, String sub_item) throws MCException;

    String queryValue(String type, int item) throws MCException;

    String getDeviceInfo(String fileContent, String channelCode, String payTool) throws MCException;

    String getLimit(String phone, int username) throws MCException;

    String getCookie(String item, String sub_item) throws MCException;

    ArrayList<BannerInfo> getBanners(String type) throws MCException;

    void checkVersion(String appId) throws MCException;

    String getFileUrl(String downType, String fileName) throws MCException;

    void bindAccount(String iccid, String type) throws MCException;

    void unbindAccount(String iccid, String type) throws MCException;

    void deleteUser(String iccid) throws MCException;

    String fetchToken(String paySign, String macId, String vopImg) throws MCException;

    String getUserHash(String phone) throws MCException;

    String uploadFile(String businessTag, String method, String simNum, String file, int fileSize) throws MCException;

    String getNickname( String phone ) throws MCException;

    void reportLocation( String phone, double longitude, double latitude, String address ) throws MCException;

    void updateStatus( String phone, int statustype ) throws MCException;

    /**
     * Both registration-info calls return a RegisterUserInfo from the view package rather than a
     * User.
     */
    RegisterUserInfo getRegisterInfo(String operator, String type, String phone, String iccid, String simNum) throws MCException ;

    RegisterUserInfo submitRegister( String fileContent, String channelCode, String itemOne, String file, String type, String phone ) throws MCException;
}
