package com.daldania.xunle.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent key to JSON object store behind KeyValueStoreCache, kept in a private preferences file.
 */
public class JsonStore {

    private static JsonStore instance;

    private final SharedPreferences prefs;

    private JsonStore(Context context) {
        prefs = context.getSharedPreferences("json_store", Context.MODE_PRIVATE);
    }

    public static synchronized JsonStore getInstance(Context context) {
        if (instance == null) {
            instance = new JsonStore(context.getApplicationContext());
        }
        return instance;
    }

    /** The object stored under key, or null when there is none. */
    public JSONObject get(String key) {
        String s = prefs.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public void put(String key, JSONObject value) {
        prefs.edit().putString(key, value.toString()).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
