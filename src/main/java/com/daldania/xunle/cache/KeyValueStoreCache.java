/*
 * Implements ListCacheStore on top of a JsonStore, wrapping each value in a JSON object that also
 * holds the write time in milliseconds. Reads and writes derive the storage key through buildKey,
 * so an entry is found only with the same userId, type and key arguments. The three-part and
 * four-part forms address separate entries.
 */
package com.daldania.xunle.cache;

import android.content.Context;

import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.util.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueStoreCache implements ListCacheStore {

    private static final String VALUE_KEY = "value";

    private static final String TIME_KEY = "time";
    private JsonStore store;

    public KeyValueStoreCache(Context context) {
        // Every cache operation of this instance goes through the store obtained here.
        store = JsonStore.getInstance(context);
    }


    @Override
    public void clearCache() {
        store.clear();
    }

    @Override
    public String getCachedString(String userId, String type, String key) {
        JSONObject o = store.get(buildKey(userId, type, key));
        // Gives null when no entry exists. A value stored as null was never put into the JSON
        // object, so it reads back as "" through optString.
        return o != null ? o.optString(VALUE_KEY) : null;
    }

    @Override
    public String getCachedStringDeep(String userId, String type, String key1, String key2) {
        JSONObject o = store.get(buildKey(userId, type, key1, key2));
        return o != null ? o.optString(VALUE_KEY) : null;
    }


    @Override
    public Date getCacheTime(String userId, String type, String key) {
        JSONObject o = store.get(buildKey(userId, type, key));
        // The time is in epoch milliseconds from the last write. An object without a time gives
        // Date(0).
        return o != null ? new Date(o.optLong(TIME_KEY)) : null;
    }

    @Override
    public Date getCacheTimeDeep(String userId, String type, String key1, String key2) {
        JSONObject o = store.get(buildKey(userId, type, key1, key2));
        return o != null ? new Date(o.optLong(TIME_KEY)) : null;
    }

    @Override
    public void setCacheTime(String userId, String type, String key, String value) {
        // Stores the value together with the current time, replacing any earlier entry under the
        // same three-part key.
        JSONObject json = new JSONObject();
        try {
            json.put(TIME_KEY, new Date().getTime());
            json.put(VALUE_KEY, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store.put(buildKey(userId, type, key), json);
    }

    @Override
    public void putCache(String userId, String type, String key1, String key2, String value) {
        // Four-part counterpart of setCacheTime. It is read back through getCachedStringDeep and
        // getCacheTimeDeep with key1 and key2 in the same order.
        JSONObject json = new JSONObject();
        try {
            json.put(TIME_KEY, new Date().getTime());
            json.put(VALUE_KEY, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store.put(buildKey(userId, type, key1, key2), json);
    }

    /**
     * Produces userId_type_id1, for example ("t", "BLACKLIST", "") → "t_BLACKLIST_". An empty
     * userId leaves a leading underscore.
     */
    private String buildKey(String userId, String type, String id1) {
        // A null userId becomes "" so the key does not start with "null". A null type or id is
        // still appended as the text "null".
        userId = StringUtil.isEmpty(userId) ? "" : userId;
        return new StringBuilder(userId).append("_")
                .append(type).append("_").append(id1).toString();
    }

    /**
     * Produces userId_type_id1_id2. The arguments are joined in parameter order, so the
     * caller's order decides the key.
     */
    private String buildKey(String userId, String type, String id1, String id2) {
        userId = StringUtil.isEmpty(userId) ? "" : userId;
        return new StringBuilder(userId).append("_")
                .append(type).append("_").append(id1).append("_").append(id2).toString();
    }
}
