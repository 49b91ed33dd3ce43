/*
 * Stores User records in the SQLite table named by TABLE_USER and keeps the session's current user
 * in memory. Reads go through getReadDb and writes through getWriteDb from BaseDao.
 * toContentValues flattens a User into one row, and fromCursor rebuilds it by looking up each
 * column by name in the COLUMNS projection. login and loadUser query a row and cache it as
 * currentUser. saveUser caches first and then upserts by userid, choosing update or insert from a
 * count query. logout only clears the cache and leaves the stored row in place.
 */
package com.daldania.xunle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.model.user.UserSession;

import java.util.ArrayList;

public class UserDao extends BaseDao implements UserSession {

    public static final String MSG = "msg";
    public static final String ACT_LAUNCH_NUM = "act_launch_num";
    public static final String ACT_PART_NUM = "act_part_num";
    public static final String ACT_SIGN_NUM = "act_sign_num";
    public static final String ACT_FAVORITE_NUM = "act_favorite_num";
    public static final String ADDRESS = "address";
    public static final String LEVEL = "level";
    public static final String INTEREST = "interest";
    public static final String ALBUM = "album";
    /**
     * Column names are bound to User fields in toContentValues and fromCursor, and some hold a
     * field under a different name: ATTE stores postCount, NOTICE stores fansCount and
     * SYSTEM_NOTICE stores followCount.
     */
    public static final String ATTE = "atte";
    public static final String NOTICE = "notice";
    public static final String VIP_LEVEL = "viplevel";
    public static final String VIDEO_NAME = "video_name";
    public static final String GANGGING_TIME = "gangging_time";
    public static final String LABEL = "label";
    public static final String GROUP_LEVEL = "grouplevel";
    public static final String HX_ID = "hxid";
    public static final String SYSTEM_NOTICE = "system_notice";
    public static final String SHARE_DOWNLOAD_URL = "share_download_url";//分享下载地址
    public static final String SHARE_DOWNLOAD_ICON = "share_download_icon";//分享下载图标
    public static final String TABLE_USER = "user";
    public static final String ID = "id";
    public static final String USER_ID = "userid";
    public static final String PHONE = "phone";
    public static final String IS_AUTH = "is_auth";
    public static final String SEX = "sex";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String REGION = "region";
    public static final String SIGNATURE = "signature";
    public static final String AGE = "age";
    public static final String INTEGRAL = "integral";
    public static final String BACKGROUND_IMG = "background_img";
    public static final String BIRTHDAY = "birthday";
    public static final String BEANS = "beans";
    public static final String SHARE_COUNT = "shareCnt";
    public static final String PASSWORD = "password";
    public static final String VIP_ARR = "vipArr";
    public static final String MESSAGE = "message";
    public static final String GIFT = "gift";
    public static final String CAREER = "career";

    public static final String SHOOTER_NUM= "shooter_num";
    public static final String FOCUS_NUM= "focus_num";
    public static final String FANS_NUM= "fans_num";

    /**
     * Projection used by login and queryUserById. fromCursor finds each value by column name, so
     * the order here does not matter, but a column must be listed here for getColumnIndex to find
     * it in the cursor.
     */
    private static final String[] COLUMNS = {
            USER_ID,
            PHONE,
            IS_AUTH,
            SEX,
            NICKNAME,
            AVATAR,
            REGION,
            SIGNATURE,
            AGE,
            INTEGRAL,
            BACKGROUND_IMG,
            BIRTHDAY,
            BEANS,
            SHARE_COUNT,
            PASSWORD,
            VIP_ARR,
            MESSAGE,
            GIFT,
            INTEREST,
            CAREER,
            ALBUM,
            SHOOTER_NUM,
            FOCUS_NUM,
            FANS_NUM,
            ATTE,
            NOTICE,
            VIP_LEVEL,
            VIDEO_NAME,
            GANGGING_TIME,
            LABEL,
            GROUP_LEVEL,
            HX_ID,
            SYSTEM_NOTICE,
            MSG,
            ACT_LAUNCH_NUM,
            ACT_PART_NUM,
            ACT_SIGN_NUM,
            ACT_FAVORITE_NUM,
            ADDRESS,
            LEVEL,
            SHARE_DOWNLOAD_URL,
            SHARE_DOWNLOAD_ICON
    };

    /**
     * Session user shared by getCurrentUser, loadUser, saveUser, login and logout; the
     * synchronized methods read and write it while holding this dao's lock.
     */
    private User currentUser;

    /**
     * Both handles go to BaseDao, and every query here uses getReadDb while update and insert use
     * getWriteDb.
     */
    public UserDao(SQLiteDatabase readDb, SQLiteDatabase writeDb, Context context) {
        super(readDb, writeDb, context);
    }

    @Override
    public synchronized User getCurrentUser() {
        return currentUser;
    }

    @Override
    public synchronized User loadUser(String userId) {
        // currentUser is replaced even when no row matches, so an unknown id leaves the session
        // holding null.
        User user = this.queryUserById(userId);
        currentUser = user;
        return user;
    }

    @Override
    public synchronized long saveUser(User user) {
        // The cache is set before the write, so getCurrentUser returns this user even when the
        // update touches 0 rows or the insert returns -1.
        this.currentUser = user;
        return this.upsertUser(user);
    }

    @Override
    public void logout() {
        // Only the in-memory session is cleared; the stored row, password column included, stays
        // in the table.
        this.currentUser = null;
    }

    @Override
    public synchronized User login(String phone, String password) {
        // Looks up a row by phone and password together; selectionArgs are given in the same order
        // as the column names passed to buildWhereClause.
        String selection = buildWhereClause(new String[]{PHONE, PASSWORD});
        String[] selectionArgs = new String[]{phone, password};
        Cursor cursor = getReadDb().query(TABLE_USER, COLUMNS, selection, selectionArgs, null, null, null);
        User user = null;
        // Only the first matching row is used; when nothing matches, currentUser keeps whatever it
        // held before.
        if (cursor.moveToNext()) {
            user = fromCursor(cursor);
            currentUser = user;
        }
        cursor.close();
        return user;
    }

    /**
     * Same lookup as login but by userid alone, and it leaves currentUser untouched; returns null
     * when no row matches.
     */
    private synchronized User queryUserById(String userid) {
        String selection = buildWhereClause(new String[]{USER_ID});
        String[] selectionArgs = new String[]{userid};
        Cursor cursor = getReadDb().query(TABLE_USER, COLUMNS, selection, selectionArgs, null, null, null);

        User user = null;
        if (cursor.moveToNext()) {
            user = fromCursor(cursor);
        }
        cursor.close();
        return user;
    }

    /**
     * The hasUser check and the following write both run under this dao's lock, because hasUser
     * and upsertUser synchronize on the same object.
     */
    private synchronized long upsertUser(User user) {
        ContentValues values = toContentValues(user);
        long success;
        if (this.hasUser(user.getUserId())) //用户存在，更新操作
        {
            //更新操作，返回受影响的行数
            String selection = super.buildWhereClause(new String[]{USER_ID});
            String[] selectionArgs = new String[]{user.getUserId()};
            success = getWriteDb().update(TABLE_USER,values,selection,selectionArgs);
        }
        else//用户不存在，插入操作
        {
            //插入操作，若插入成功则返回插入行的id，插入失败返回－1
            success = getWriteDb().insert(TABLE_USER,null,values);
        }
        return success;
    }

    private synchronized boolean hasUser(String userid) {
        String selection = super.buildWhereClause(new String[]{USER_ID});
        String[] selectionArgs = new String[]{userid};
        // count(*) always yields exactly one row, so moveToNext succeeds and an unknown userid
        // gives 0, hence false.
        Cursor cursor = super.getReadDb().query(TABLE_USER,new String[]{"count(*)"},selection,selectionArgs,null,null,null);
        boolean hasUser = false;
        if(cursor.moveToNext())
        {
            hasUser = cursor.getInt(0)>0;
        }
        cursor.close();
        return hasUser;
    }

    /**
     * Every column in COLUMNS gets a value here; MESSAGE and MSG both receive getMessage().
     */
    private ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, user.getUserId());
        values.put(PHONE, user.getPhone());
        values.put(IS_AUTH, user.getIsAuth());
        values.put(SEX, user.getSex());
        values.put(AVATAR, user.getAvatar());
        values.put(REGION, user.getRegion());
        values.put(SIGNATURE, user.getSignature());
        values.put(AGE, user.getAge());
        values.put(INTEGRAL, user.getIntegral());
        values.put(BACKGROUND_IMG, user.getBackgroundImg());
        values.put(BIRTHDAY, user.getBirthday());
        values.put(BEANS, user.getBeans());
        values.put(SHARE_COUNT, user.getShareCount());
        values.put(PASSWORD, user.getPassword());
        values.put(VIP_ARR, user.getVipArray());
        values.put(MESSAGE, user.getMessage());
        values.put(GIFT, user.getGift());

        values.put(NICKNAME, user.getNickname());

        values.put(SHOOTER_NUM, user.getShooterNum());
        values.put(FOCUS_NUM, user.getFocusNum());
        values.put(FANS_NUM, user.getFansNum());
        values.put(ATTE, user.getPostCount());
        values.put(NOTICE, user.getFansCount());
        // getVipLevel() must be non-null because getValue() is called on it; the int it returns is
        // what fromCursor hands to VIPLevel.fromValue.
        values.put(VIP_LEVEL, user.getVipLevel().getValue());
        values.put(VIDEO_NAME, user.getVideoName());
        values.put(LABEL, user.getLabel());
        // GROUP_LEVEL holds the text of the JSON array from toJsonArray; fromCursor passes that
        // text to parseCountMap to rebuild the group level map.
        values.put(GROUP_LEVEL, user.toJsonArray().toString());
        values.put(HX_ID, user.getHxId());
        values.put(SYSTEM_NOTICE, user.getFollowCount());
        values.put(SHARE_DOWNLOAD_URL, user.getShareDownloadUrl());
        values.put(SHARE_DOWNLOAD_ICON, user.getShareDownloadIcon());

        // 相册以 " , " 分隔存储
        StringBuilder sb = new StringBuilder();
        ArrayList<String> arrayList = user.getAlbum();
        // Elements are joined with " , " and no trailing separator, so [a, b, c] becomes "a , b ,
        // c"; a null or empty album stores an empty string.
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (i != (arrayList.size() - 1)) {
                    sb.append(arrayList.get(i)).append(" , ");
                } else {
                    sb.append(arrayList.get(i));
                }
            }
        }

        values.put(INTEREST, user.getInterest());
        values.put(CAREER, user.getCareer());
        values.put(ALBUM, sb.toString());
        values.put(GANGGING_TIME, user.getGanggingTime());

        // MSG repeats the value already stored under MESSAGE.
        values.put(MSG, user.getMessage());

        values.put(ACT_LAUNCH_NUM, user.getActLaunchNum());
        values.put(ACT_PART_NUM, user.getActPartNum());
        values.put(ACT_SIGN_NUM, user.getActSignNum());
        values.put(ACT_FAVORITE_NUM, user.getActFavoriteNum());

        values.put(ADDRESS, user.getAddress());
        values.put(LEVEL, user.getLevel());
        return values;
    }

    /**
     * Expects a cursor already positioned on a row whose projection is COLUMNS; each value is
     * located by column name rather than by position.
     */
    private User fromCursor(Cursor cursor) {
        User user = new User();
        user.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        user.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
        user.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
        user.setIsAuth(cursor.getInt(cursor.getColumnIndex(IS_AUTH)));
        user.setSex(cursor.getInt(cursor.getColumnIndex(SEX)));
        user.setRegion(cursor.getString(cursor.getColumnIndex(REGION)));
        user.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
        user.setAge(cursor.getInt(cursor.getColumnIndex(AGE)));
        user.setIntegral(cursor.getInt(cursor.getColumnIndex(INTEGRAL)));
        user.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
        user.setBackgroundImg(cursor.getString(cursor.getColumnIndex(BACKGROUND_IMG)));
        user.setBirthday(cursor.getString(cursor.getColumnIndex(BIRTHDAY)));
        user.setBeans(cursor.getInt(cursor.getColumnIndex(BEANS)));
        // shareCnt is read with getInt and then widened to long for setShareCount.
        user.setShareCount((long) cursor.getInt(cursor.getColumnIndex(SHARE_COUNT)));
        user.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
        user.setVipArray(cursor.getString(cursor.getColumnIndex(VIP_ARR)));
        user.setMessage(cursor.getInt(cursor.getColumnIndex(MESSAGE)));
        user.setGift(cursor.getInt(cursor.getColumnIndex(GIFT)));

        user.setShooterNum(cursor.getInt(cursor.getColumnIndex(SHOOTER_NUM)));
        user.setFocusNum(cursor.getInt(cursor.getColumnIndex(FOCUS_NUM)));
        user.setFansNum(cursor.getInt(cursor.getColumnIndex(FANS_NUM)));

        user.setPostCount(cursor.getInt(cursor.getColumnIndex(ATTE)));
        user.setFansCount(cursor.getInt(cursor.getColumnIndex(NOTICE)));
        // Pairs with the getVipLevel().getValue() written by toContentValues, turning the stored
        // int back into a VIPLevel.
        user.setVipLevel(VIPLevel.fromValue(cursor.getInt(cursor.getColumnIndex(VIP_LEVEL))));
        user.setVideoName(cursor.getString(cursor.getColumnIndex(VIDEO_NAME)));
        user.setGanggingTime(cursor.getInt(cursor.getColumnIndex(GANGGING_TIME)));
        user.setLabel(cursor.getString(cursor.getColumnIndex(LABEL)));
        // getColumnIndex returns -1 for a column absent from the cursor, so SYSTEM_NOTICE, HX_ID
        // and GROUP_LEVEL are only applied when their index is above zero; otherwise those fields
        // keep the values a new User starts with.
        int systemNoticeIndex = cursor.getColumnIndex(SYSTEM_NOTICE);
        if (systemNoticeIndex > 0) {
            user.setFollowCount(cursor.getInt(systemNoticeIndex));
        }
        int hxidIndex = cursor.getColumnIndex(HX_ID);
        if (hxidIndex > 0) {
            user.setHxId(cursor.getString(hxidIndex));
        }

        int groupLevelIn = cursor.getColumnIndex(GROUP_LEVEL);
        if (groupLevelIn > 0) {
            String groupLevelStr = cursor.getString(groupLevelIn);
            user.setGroupLevelMap(user.parseCountMap(groupLevelStr));
        }
        // Reverses the join in toContentValues: "a , b , c" splits back into [a, b, c], while a
        // null or empty column yields an empty list, never null.
        String album = cursor.getString(cursor.getColumnIndex(ALBUM));
        ArrayList<String> arrayList = new ArrayList<String>();
        if (album != null && album.length() > 0) {
            String[] s = album.split(" , ");
            for (int i = 0; i < s.length; i++) {
                arrayList.add(s[i]);
            }
        }
        user.setAlbum(arrayList);
        user.setInterest(cursor.getString(cursor.getColumnIndex(INTEREST)));
        user.setCareer(cursor.getString(cursor.getColumnIndex(CAREER)));
        // MSG is read after MESSAGE, so setMessage ends up with the MSG value.
        user.setMessage(cursor.getInt(cursor.getColumnIndex(MSG)));
        user.setActLaunchNum(cursor.getInt(cursor.getColumnIndex(ACT_LAUNCH_NUM)));
        user.setActPartNum(cursor.getInt(cursor.getColumnIndex(ACT_PART_NUM)));
        user.setActSignNum(cursor.getInt(cursor.getColumnIndex(ACT_SIGN_NUM)));
        user.setActFavoriteNum(cursor.getInt(cursor.getColumnIndex(ACT_FAVORITE_NUM)));

        user.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
        user.setLevel(cursor.getInt(cursor.getColumnIndex(LEVEL)));

        user.setShareDownloadUrl(cursor.getString(cursor.getColumnIndex(SHARE_DOWNLOAD_URL)));
        user.setShareDownloadIcon(cursor.getString(cursor.getColumnIndex(SHARE_DOWNLOAD_ICON)));
        return user;
    }


}
