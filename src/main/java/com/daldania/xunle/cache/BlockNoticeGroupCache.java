/*
 * Keeps, for each group key, an in-memory set of id strings in one static concurrent map, and
 * moves each set to and from a ListCacheStore as a JSON array under type "BLOCK_GROUP_NOTICE" with
 * an empty key. It follows the same pattern as BlacklistCache: add, remove, clear and read work in
 * memory, and storeBlocks snapshots the set. loadBlocks merges the stored array into the current
 * set, so entries are only ever added by a load, never dropped.
 */
package com.daldania.xunle.cache;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class BlockNoticeGroupCache {

    private static final String TAG = "BlockNoticeGroupCache";

    /**
     * Maps the outer group key to its id set. Each set is a plain HashSet, created by getBlocks
     * with create true, by addBlocks or by loadBlocks.
     */
    private static Map<String, Set<String>> groups = new ConcurrentHashMap<String, Set<String>>();

    public static String[] getBlocks(String group, boolean create) {
        Set<String> set = groups.get(group);
        // A new empty set is registered only when create is true. An unknown group with
        // create=false returns null and leaves the map unchanged.
        if (set == null && create) {
            set = new HashSet<String>();
            groups.put(group, set);
        }
        DebugLog.logDebug(TAG, "getBlocks------->" + set);
        return set != null ? set.toArray(new String[set.size()]) : null;
    }

    public static List<String> getBlocksList(String group, boolean create) {
        // Copies the getBlocks snapshot into a new ArrayList, so changes to the returned list do
        // not reach the cache. It returns null when the group has no set.
        String[] groupId = getBlocks(group, false);
        if (groupId != null) {
            List<String> lists = new ArrayList<String>();
            for (int i = 0; i < groupId.length; i++)
                lists.add(groupId[i]);
            return lists;
        }
        return null;

    }

    public static void addBlocks(String group, String... groups_tmp) {
        // A null outer group or null varargs array is ignored. Ids already present are not
        // duplicated.
        if (group == null || groups_tmp == null)
            return;
        Set<String> set = groups.get(group);
        if (set == null) {
            set = new HashSet<String>();
            groups.put(group, set);
        }
        set.addAll(Arrays.asList(groups_tmp));
        DebugLog.logDebug(TAG, "add------->" + set);
    }

    public static void clearBlocks(String group) {
        if (group == null) {
            return;
        }

        Set<String> set = groups.get(group);

        // Clearing keeps the map entry, so the group then reads as an empty array rather than
        // null.
        if (set != null) {
            set.clear();
            DebugLog.logDebug(TAG, "clear------->" + set);
        }
    }

    public static boolean removeBlocks(String group, String... groups_tmp) {
        if (group == null || groups_tmp == null)
            return false;
        Set<String> set = groups.get(group);
        DebugLog.logDebug(TAG, "remove------->" + set);
        // True only when at least one given id was actually removed. An unknown group or null
        // arguments give false.
        return set != null ? set.removeAll(Arrays.asList(groups_tmp)) : false;
    }

    public static void storeBlocks(ListCacheStore store, String group) {
        if (store == null || group == null) {
            return;
        }
        Set<String> set = groups.get(group);

        // A group with no set writes nothing. An empty set is written as "[]" and overwrites any
        // earlier stored array.
        if (set != null) {
            String v = BlockNoticeGroupCache.toJsonArray(set.toArray(new String[set.size()]));
            // The store key is built from the group, "BLOCK_GROUP_NOTICE" and "", matching the
            // read in loadBlocks.
            store.setCacheTime(group, "BLOCK_GROUP_NOTICE", "", v);
            DebugLog.logError("MC", v);
            DebugLog.logDebug(TAG, "storeTo------->" + set);
        }
    }

    public static void loadBlocks(ListCacheStore store, String group) {
        if (store == null || group == null) {
            return;
        }
        Set<String> set = groups.get(group);
        // The set is registered before the read, so the group exists even if the stored entry is
        // missing or unparsable.
        if (set == null) {
            set = new HashSet<String>();
            groups.put(group, set);
        }

        String s = store.getCachedString(group, "BLOCK_GROUP_NOTICE", "");
        try {
            Set<String> blacks = BlockNoticeGroupCache.parseSet(s);
            if (blacks != null && blacks.size() > 0)
                set.addAll(blacks);
            DebugLog.logDebug(TAG, "loadFrom------->" + set);
        } catch (MCException e) {
        }
    }

    private static Set<String> parseSet(String json) throws MCException {
        // Null input yields null. Each array element is taken through optString, so [5,"x"]
        // becomes {"5","x"}. Invalid JSON is printed and rethrown as MCException(4).
        if (json == null)
            return null;
        Set<String> set;
        JSONArray array;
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
        // Entries appear in the order of the given array, which here comes from a HashSet and so
        // has no fixed order.
        for (String param : params)
            array.put(param);
        return array.toString();
    }

}
