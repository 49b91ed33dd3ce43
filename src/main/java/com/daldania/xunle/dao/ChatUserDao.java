/*
 * Keeps one profile row per chat user, keyed by userid and holding nickname, avatar, auth state,
 * vip level and hxid. Per-group levels are stored in a single column as a JSON array of one-key
 * objects. The two save methods both upsert: they look the user up with getChatUser, then insert
 * or update by userid. readUser and parseGroupLevel turn a row and its JSON back into a ChatUser.
 */
package com.daldania.xunle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.chat.ChatUser;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUserDao extends BaseDao implements com.daldania.xunle.model.chat.ChatUserDao {

    public static final String TABLE_NAME = "chatuser";
    public static final String COL_ID = "id";
    public static final String COL_USER_ID = "userid";
    public static final String COL_NICKNAME = "nickname";
    public static final String COL_AVATAR = "avatar";
    public static final String COL_AUTH_STATE = "authstate";
    public static final String COL_VIP_LEVEL = "viplevel";
    public static final String COL_GROUP_LEVEL = "grouplevel";
    public static final String COL_HX_ID = "hxid";

    public ChatUserDao(SQLiteDatabase rdb, SQLiteDatabase wdb, Context context) {
        super(rdb, wdb, context);
    }

    /**
     * 插入或更新一个用户信息记录
     */
    @Override
    public long insertUserWithExtras(String hxId, String userId, String nickname,
                                     String avatar, int authState, int viplevel,
                                     HashMap<String, Integer> groupInfo) {

        // The group column is set only when a map is given. A null map leaves the stored group
        // levels untouched on update and empty on insert.
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, userId);
        values.put(COL_NICKNAME, nickname);
        values.put(COL_AVATAR, avatar);
        values.put(COL_AUTH_STATE, authState);
        values.put(COL_VIP_LEVEL, viplevel);
        values.put(COL_HX_ID, hxId);

        if (groupInfo != null) {
            values.put(COL_GROUP_LEVEL, groupLevelToJson(groupInfo).toString());
        }

        // Upsert: the row id is returned for a new user, and the number of updated rows for an
        // existing one.
        ChatUser chatUser = getChatUser(userId);
        if (chatUser == null) {
            return getWriteDb().insert(TABLE_NAME, null, values);
        } else {
            return getWriteDb().update(TABLE_NAME, values,
                    buildWhereClause(COL_USER_ID), new String[]{
                            userId
                    });
        }
    }

    /**
     * Writes one object per entry. For example, a map of g1 to 3 and g2 to 5 becomes
     * [{"g1":3},{"g2":5}], with the order following the map's iteration.
     */
    private JSONArray groupLevelToJson(Map<String, Integer> groups) {
        Set<String> groupId = groups.keySet();
        Iterator<String> iterator = groupId.iterator();
        JSONArray jsonArr = new JSONArray();
        int i = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            int value = groups.get(key);
            JSONObject json = new JSONObject();
            try {
                json.put(key, value);
                jsonArr.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        return jsonArr;
    }

    @Override
    public int getUserStatus(String userId) {
        // Deletes every row with this userid and returns how many were removed.
        return getWriteDb().delete(TABLE_NAME, buildWhereClause(COL_USER_ID), new String[]{
                userId
        });
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatUserDao#getChatUser(String)
     */
    @Override
    public ChatUser getChatUser(String userId) {
        Cursor chatUserCursor = getReadDb().query(TABLE_NAME, null,
                buildWhereClause(COL_USER_ID), new String[]{
                        userId
                }, null, null, null);
        ChatUser user = null;

        // If several rows share the userid, the last one read wins. The result is null when none
        // exist.
        while (chatUserCursor.moveToNext()) {
            user = readUser(chatUserCursor);
        }
        chatUserCursor.close();
        return user;
    }

    /**
     * 根据Cursor对象创建ChatUser对象
     */
    private ChatUser readUser(Cursor cursor) {
        ChatUser chatUser = new ChatUser();

        chatUser.setUserId(cursor.getString(cursor.getColumnIndex(COL_USER_ID)));
        chatUser.setNickname(cursor.getString(cursor.getColumnIndex(COL_NICKNAME)));
        chatUser.setAvatar(cursor.getString(cursor.getColumnIndex(COL_AVATAR)));
        chatUser.setAuthState(cursor.getInt(cursor.getColumnIndex(COL_AUTH_STATE)));
        chatUser.setVipLevel(VIPLevel.fromValue(cursor.getInt(cursor.getColumnIndex(COL_VIP_LEVEL))));
        String group = cursor.getString(cursor.getColumnIndex(COL_GROUP_LEVEL));
        chatUser.setHxId(cursor.getString(cursor.getColumnIndex(COL_HX_ID)));
        chatUser.setGroupLevels(parseGroupLevel(group));
        return chatUser;
    }

    /**
     * Reverses groupLevelToJson by merging the keys of every object into one map. Null input gives
     * an empty map, and entries that are not objects are skipped.
     */
    private HashMap<String, Integer> parseGroupLevel(String group) {
        HashMap<String, Integer> infoMap = new HashMap<String, Integer>();
        // Unparseable JSON is logged and yields whatever was collected before the failure.
        try {
            if (group != null) {
                JSONArray jsonArray = new JSONArray(group);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        Iterator<?> iter = json.keys();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            infoMap.put(key,
                                    NumberUtils.parseIntSafe(json.optString(key)));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoMap;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatUserDao#findUid(String, String)
     */
    @Override
    public String findUid(String hxId, String nickname) {
        Cursor chatUserCursor = getReadDb().query(TABLE_NAME, new String[]{
                        COL_USER_ID
                }, buildWhereClause(COL_NICKNAME, COL_AVATAR),
                new String[]{hxId, nickname}, null, null, null);
        String user = null;

        // Returns the userid of the last matching row, or null when nothing matches.
        while (chatUserCursor.moveToNext()) {
            user = chatUserCursor.getString(chatUserCursor
                    .getColumnIndex(COL_USER_ID));
        }
        chatUserCursor.close();
        return user;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatUserDao#saveChatUser(String, String, String, String, int, int, String, int)
     */
    @Override
    public long saveChatUser(String hxId, String userId, String nickname,
                                 String avatar, int authState, int viplevel, String groupId, int groupLevel) {
        long result = 0;

        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, userId);
        values.put(COL_NICKNAME, nickname);
        values.put(COL_AVATAR, avatar);
        values.put(COL_AUTH_STATE, authState);
        values.put(COL_VIP_LEVEL, viplevel);
        values.put(COL_HX_ID, hxId);

        // 首先检查用户是否存在，不存在直接插入
        ChatUser chatUser = getChatUser(userId);
        if (chatUser == null) {
            // A new user starts with only the given group, or with "[]" when the group id is
            // empty.
            HashMap<String, Integer> groupInfo = new HashMap<String, Integer>();
            if (StringUtil.isNotEmpty(groupId)) {
                groupInfo.put(groupId, groupLevel);
            }
            values.put(COL_GROUP_LEVEL, groupLevelToJson(groupInfo).toString());

            result = getWriteDb().insert(TABLE_NAME, null, values);
        } else {
            // An existing user's stored levels are kept and merged. For example, saving group b at
            // level 2 onto stored [{"a":1}] writes both entries. An empty group id leaves the
            // levels unchanged while the profile fields are still overwritten.
            HashMap<String, Integer> groupInfo = chatUser.getGroupLevels();
            if (groupInfo == null) {
                groupInfo = new HashMap<String, Integer>();
            }
            if (StringUtil.isNotEmpty(groupId)) {
                groupInfo.put(groupId, groupLevel);
            }
            values.put(COL_GROUP_LEVEL, groupLevelToJson(groupInfo).toString());

            result = getWriteDb().update(TABLE_NAME, values,
                    buildWhereClause(COL_USER_ID), new String[]{
                            userId
                    });
        }

        return result;
    }

    @Override
    public String getUserName(String userId) {
        Cursor chatUserCursor = getReadDb().query(TABLE_NAME, new String[]{
                        COL_HX_ID
                }, buildWhereClause(COL_USER_ID),
                new String[]{userId}, null, null, null);
        String user = null;

        // Reads the hxid for the userid; the last matching row wins, and the result is null when
        // there is none.
        while (chatUserCursor.moveToNext()) {
            user = chatUserCursor.getString(chatUserCursor
                    .getColumnIndex(COL_HX_ID));
        }
        chatUserCursor.close();
        return user;
    }
}
