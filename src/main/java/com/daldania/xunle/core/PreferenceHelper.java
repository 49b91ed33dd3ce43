/*
 * Static helpers over Android SharedPreferences, all reached through the Context returned by
 * MainApplication.configureLogging(). Each method comes in two forms: one works on the file named
 * "properties", the other on "properties" followed by prefName. For example, prefName "user1" uses
 * the file "propertiesuser1", which is separate from the default file. Writes go through edit(),
 * one put or remove, then commit(), which writes synchronously and returns whether it succeeded;
 * reads return the given default when the key is missing. Readers for the default file carry a
 * numeric suffix (getLong2, getString3, getInt2, getBoolean2), while the prefName readers do not.
 */
package com.daldania.xunle.core;

import android.content.Context;

import com.daldania.xunle.MainApplication;

/**
 * 系统配置存储
 *
 */
public class PreferenceHelper {

    /**
     * These are key names only; whoever saves under a key decides its value type, and a later read
     * must use the same type.
     */
    public static final String KEY_CLIENT_VERSION = "client_version";
    public static final String KEY_FLOWER_TASK_NOTICE = "flower_task_notice";
    public static final String KEY_GROUP_MESSAGE_NOTIFY = "group_message_notify";
    public static final String KEY_NEW_VISITOR_NOTICE = "new_visitor_notice";
    public static final String KEY_NEW_VERSION_NEED_UPDATE = "new_version_need_update";

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_TOKEN = "userToken";
    public static final String KEY_HX_PSD = "hxPsd";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_CHECK_CODE = "checkCode";

    public static final String KEY_JPUSH_REG_ID = "jpushRegId";
    public static final String KEY_WXID = "wxid";
    public static final String KEY_LTGG = "LTGG";

    public static final String KEY_UNIQUE_ID = "uniqueId";

    public static final String KEY_UMENG_FB_ID = "umengFbId";
    public static final String KEY_UMENG_FB_NUM = "umengFbNum";
    public static final String KEY_NEW_FANS = "newFans";
    public static final String KEY_NEW_DYNAMIC = "newDynamic";
    public static final String KEY_NEW_DYNAMIC_COMMENTS = "newDynamic_comments";

    public static final String KEY_UPDATE_VERSION = "update_version";

    public static final String KEY_WIFI_AUTO_DOWNLOAD = "wifi_auto_download";


    public static final String KEY_UPDATE_VERSION_CANCEL_TIME = "update_version_cancel_time";

    public static final String KEY_SPEAKER_ON = "speakerOn";
    public static final String KEY_PROFILE = "profile";
    public static final String KEY_ACTIVE = "active";

    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LOCATION_CITY = "location_city";

    public static final String KEY_IS_FIRST = "is_first";

    public static final String KEY_APK_DOWNLOAD = "apk_download";
    public static final String KEY_START_IMAGE_DOWNLOAD = "startImage_download";

    /**
     * 存储long
     *
     * @param key   key
     * @param value 值
     * @return 是否存储成功
     */
    public static Boolean saveLong(final String key, final long value) {
        // commit blocks the calling thread until the write finishes; its boolean result is boxed
        // into the Boolean return.
        return MainApplication.configureLogging().getSharedPreferences("properties",
                Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /**
     * Same as the two-argument form but on the file "properties" plus prefName; keys in the two
     * files are independent.
     */
    public static Boolean saveLong(final String prefName, final String key, final long value) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).edit()
                .putLong(key, value).commit();
    }

    /**
     * 存储String
     *
     * @param key   key
     * @param value 值
     * @return 是否存储成功
     */
    public static Boolean saveString(final String key, final String value) {
        // Per SharedPreferences.Editor, a null value removes the key, so a later getString3
        // returns its default.
        return MainApplication.configureLogging().getSharedPreferences("properties",
                Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static Boolean saveString(final String prefName, final String key, final String value) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    /**
     * 存储int
     *
     * @param key   key
     * @param value 值
     * @return 是否存储成功
     */
    public static Boolean saveInt(final String key, final int value) {
        return MainApplication.configureLogging().getSharedPreferences("properties",
                Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static Boolean saveInt(final String prefName, final String key, final int value) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).edit()
                .putInt(key, value).commit();
    }

    /**
     * value is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static Boolean saveBoolean(String key, Boolean value) {
        return MainApplication.configureLogging().getSharedPreferences("properties",
                Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static Boolean saveBoolean(String prefName, String key, Boolean value) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    /**
     * 获取long
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return 对应的存储值
     */
    public static long getLong2(final String key, final long defaultValue) {
        // A key stored with a different type makes SharedPreferences throw ClassCastException:
        // after saveInt(k, 5), getLong2(k, 0) throws rather than returning 5.
        return MainApplication.configureLogging().getSharedPreferences("properties",
                Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static long getLong(final String prefName, final String key, final long defaultValue) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).getLong(key,
                defaultValue);
    }

    /**
     * 获取String
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return 对应的存储值
     */
    public static String getString3(final String key, final String defaultValue) {
        // Returns defaultValue, which may be null, when the key is absent or was removed.
        return MainApplication.configureLogging().getSharedPreferences("properties",
                Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static String getString(final String prefName, final String key,
                                   final String defaultValue) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).getString(key,
                defaultValue);
    }

    /**
     * 获取int
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return 对应的存储值
     */
    public static int getInt2(final String key, final int defaultValue) {
        return MainApplication.configureLogging().getSharedPreferences("properties",
                Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static int getInt(final String prefName, final String key, final int defaultValue) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).getInt(key,
                defaultValue);
    }

    /**
     * Takes a primitive default, unlike the boxed Boolean that saveBoolean accepts.
     */
    public static boolean getBoolean2(String key, boolean defaultValue) {
        return MainApplication.configureLogging().getSharedPreferences("properties",
                Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String prefName, String key, boolean defaultValue) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).getBoolean(key,
                defaultValue);
    }

    /**
     * 删除特定的key
     *
     * @param key key
     * @return 是否删除成功
     */
    public static boolean removeKey(final String key) {
        // Removes the key only from the default file; the same key in any file named "properties"
        // plus a prefName stays.
        return MainApplication.configureLogging()
                .getSharedPreferences("properties", Context.MODE_PRIVATE).edit()
                .remove(key).commit();
    }

    /**
     * Affects only the file for this prefName, leaving the default file untouched.
     */
    public static boolean removeKey(String prefName, String key) {
        return MainApplication.configureLogging().getSharedPreferences(
                "properties" + prefName, Context.MODE_PRIVATE).edit().remove(key)
                .commit();
    }
}
