/*
 * Keeps an in-memory set of usernames for each group key in one static concurrent map, and moves
 * those sets to and from a ListCacheStore as JSON arrays. Callers read, add, remove and clear
 * names in memory. storeBlacks writes the current set under type "BLACKLIST" with an empty key.
 * loadBlacks reads that entry back and merges it into the existing set rather than replacing it,
 * so a name removed in memory but still stored comes back after a load.
 */
package com.daldania.xunle.cache;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class BlacklistCache {

    private static final String TAG = "BlackCache";

    /**
     * Maps a group key to its username set. The map is concurrent, but each set is a plain
     * HashSet, created on first need by getBlacks with create true, by addBlacks or by loadBlacks.
     */
    private static Map<String, Set<String>> blacklists = new ConcurrentHashMap<String, Set<String>>();

    public static String[] getBlacks(String group, boolean create) {
        Set<String> set = blacklists.get(group);
        // Only create=true registers a set for an unknown group. For a new group this gives an
        // empty array; with create=false it gives null.
        if (set == null && create) {
            set = new HashSet<String>();
            blacklists.put(group, set);
        }
        DebugLog.logDebug(TAG, "getBlacks------->"+set);
        // Returns an array copy, so callers cannot change the cached set through it.
        return set != null ? set.toArray(new String[set.size()]) : null;
    }

    public static void addBlacks(String group, String... usernames) {
        // A null group or a null varargs array does nothing. Duplicate names collapse into one
        // entry.
        if (group == null || usernames == null)
            return;
        Set<String> set = blacklists.get(group);
        if (set == null) {
            set = new HashSet<String>();
            blacklists.put(group, set);
        }
        set.addAll(Arrays.asList(usernames));
        DebugLog.logDebug(TAG, "add------->"+set);
    }

    public static void clearBlacks(String group) {
        if (group == null) {
            return;
        }

        Set<String> set = blacklists.get(group);

        // Empties the set but keeps its map entry, so a later getBlacks returns an empty array
        // rather than null.
        if (set != null) {
            set.clear();
            DebugLog.logDebug(TAG, "clear------->"+set);
        }
    }

    public static boolean removeBlacks(String group, String... usernames) {
        if (group == null || usernames == null)
            return false;
        Set<String> set = blacklists.get(group);
        DebugLog.logDebug(TAG, "remove------->"+set);
        // True only if at least one listed name was present and removed. Null arguments or an
        // unknown group give false.
        return set != null ? set.removeAll(Arrays.asList(usernames)) : false;
    }

    public static void storeBlacks(ListCacheStore store, String group) {
        if (store == null || group == null) {
            return;
        }
        Set<String> set = blacklists.get(group);

        // Nothing is written for a group without a set. An existing empty set is written as "[]".
        if (set != null) {
            String v = BlacklistCache.toJsonArray(set.toArray(new String[set.size()]));
            // Uses the group as user id, "BLACKLIST" as type and an empty key, the same triple
            // loadBlacks reads with.
            store.setCacheTime(group, "BLACKLIST", "", v);
            DebugLog.logError("MC", v);
            DebugLog.logDebug(TAG, "storeTo------->"+set);
        }
    }

    public static void loadBlacks(ListCacheStore store, String group) {
        if (store == null || group == null) {
            return;
        }
        Set<String> set = blacklists.get(group);
        // The set is created before reading, so the group exists even when nothing is stored or
        // parsing fails.
        if (set == null) {
            set = new HashSet<String>();
            blacklists.put(group, set);
        }

        String s = store.getCachedString(group, "BLACKLIST", "");
        try {
            Set<String> blacks = BlacklistCache.parseSet(s);
            if (blacks != null && blacks.size() > 0)
                set.addAll(blacks);
            DebugLog.logDebug(TAG, "loadFrom------->"+set);
        } catch (MCException e) {
        }
    }

    private static Set<String> parseSet(String json) throws MCException {
        // Null input gives null. Otherwise each element becomes its string form through optString,
        // so [1,"a"] yields {"1","a"}. A parse failure is printed and rethrown as MCException(4).
        if (json == null)
            return null;
        Set<String> set;
        JSONArray array = null;
        try {
            array = new JSONArray(json);
            set = new HashSet<String>();
            for (int i = 0; i < array.length(); i++)
                set.add(array.optString(i));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return set;
    }

    private static String toJsonArray(String... params) {
        if (params == null)
            return null;
        JSONArray array = new JSONArray();
        // Element order follows the given array, which for a HashSet snapshot is unspecified. For
        // example, {"a","b"} becomes ["a","b"] or ["b","a"].
        for (String param : params)
            array.put(param);
        return array.toString();
    }

}
