/*
 * Declares a string-keyed cache for list data: the constants are the key names callers pass, and
 * entries are addressed by a key, an identify value and a version. The deep variants take a second
 * key (sub or key2), and putCache always takes two keys. getCacheTime returns a Date while
 * setCacheTime takes the time as a String. clearCache takes no arguments, so it cannot target a
 * single key.
 */
package com.daldania.xunle.model.cache;

import java.util.Date;

public interface ListCacheStore {
    public static final String FRIEND_LIST = "FRIENDLIST";
    public static final String LABEL_LIST = "LABELLIST";
    public static final String RECEIVE_BOX = "RECEIVEBOX";
    public static final String GROUP_NOTICE = "GROUP_NOTICE";
    public static final String FLOWER_TASK = "FLOWERTASK";
    public static final String GROUP_FAV_LIST = "GROUP_FAV_LIST";
    /** 群活动 */
    public static final String GROUP_ACTIVITIES_LIST = "GROUP_ACTIVITIES_LIST";
    // 禁言群通知
    public static final String BLOCK_GROUP_NOTICE = "BLOCK_GROUP_NOTICE";
    /** 粉丝列表 */
    public static final String FANS_LIST = "FANSLIST";
    /** 好友圈 */
    public static final String FRIED_RING = "FRIEDRING";
    /** 评论列表 */
    public static final String MY_COMMENTS = "MYCOMMENTS";
    /**
     * Its value differs from FRIEND_LIST by two swapped letters, so the two constants address
     * separate entries; changing the string would make lookups miss anything put under the current
     * one.
     */
    public static final String FRIEND_LIST_LEGACY = "FIRENDLIST"; // 存在拼写错误
    public static final String FIND_VIDEO = "FINDVIDEO";
    /**
     * Lookups must use this exact string; changing it would miss entries stored under the current
     * value.
     */
    public static final String SYSTEM_INFO = "SYTEMINFO"; // 存在拼写错误
    public static final String BANK_CARD = "BANKCARD";
    public static final String GANG_NEW = "GANGGING_NEW";

    /**
     * The keys from here down cover actions, merchants, discussions, live posts, visitors, the
     * blacklist, nearby users and other users' profiles.
     */
    public static final String ACTION_LIST = "ACTIONLIST";
    public static final String ACTION_GANG = "ACTIONGANGGING";
    public static final String ACTION_RANKING = "ACTIONRANKING";
    public static final String NEARBY_ACTION_LIST = "NEARBYACTIONLIST"; // 附近活动
    public static final String HOT_DISTRICT = "HOTDISTRICT"; // 附近热门商圈
    public static final String NEARBY_MERCHANTS = "NEARBYMERCHANTS"; // 附近商家
    public static final String ATTENTION_MERCHANTS = "ATTENTIONMERCHANTS";
    public static final String MERCHANT_INFO = "MERCHANTINFO";
    public static final String MERCHANT_ACTION_LIST_GOING = "MERCHANTACTIONLISTGOING";
    public static final String MERCHANT_ACTION_LIST_FINISHED = "MERCHANTACTIONLISTFINISHED";
    public static final String ACTION_DISCUSS_LIST = "ACTION_DISCUSS_LIST";
    public static final String ACTION_LIVE_LIST = "ACTION_LIVE_LIST";
    public static final String ACTION_DYNAMIC_DISCUSS_LIST = "ACTION_DYNAMIC_DISCUSS_LIST";
    public static final String USER_ACTION_LIST = "USER_ACTION_LIST";
    public static final String VISITOR = "VISITOR";
    public static final String BLACKLIST = "BLACKLIST";
    public static final String NEARBY_USER = "NEARBYUSER";
    public static final String OTHER_PROFILE = "OTHERPROFILE";

    // 查询缓存
    String getCachedString(String key, String identify, String version);

    // 查询缓存
    String getCachedStringDeep(String key, String identify, String version, String sub);

    // 清空缓存
    void clearCache();

    // 设置缓存
    void putCache(String key1, String key2, String identify, String content, String version);

    // 获取缓存时间
    Date getCacheTime(String key, String identify, String version);

    // 获取深度缓存时间
    Date getCacheTimeDeep(String key1, String key2, String identify, String version);

    // 设置缓存时间
    void setCacheTime(String key, String identify, String version, String time);

}
