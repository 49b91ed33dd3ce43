/*
 * Maps a code string to an int through a table parsed lazily from the "checkCode" preference
 * string. getCheckCode triggers load while the map is empty and returns 0 for any code not in the
 * table.
 */
package com.daldania.xunle.cache;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CheckCodeCache {

    private static final String TAG = "CheckCodeCache";

    private static Map<String, Integer> codeMap = new ConcurrentHashMap<String, Integer>();

    public static int getCheckCode(String code) {
        // If the preference is missing or malformed, the map stays empty and every lookup retries
        // load.
        if (codeMap == null || codeMap.size() == 0) {
            load();
        }

        if (codeMap != null && codeMap.containsKey(code)) {
            return codeMap.get(code);
        }
        return 0;
    }

    public static void load() {
        String data = PreferenceHelper.getString3("checkCode", "");
        // Any length other than 180 leaves the existing map untouched. 180 = 36×3 + 36×2.
        if (StringUtil.isNotEmpty(data) && data.length() == 180) {
            codeMap.clear();
            // 36 three-character entries, stored under "_" + first character
            for (int i = 0; i < 36; i++) {
                String codeInfo = data.substring(i * 3, i * 3 + 3);
                // For example, entry "a07" maps "_a" to 7. Later entries with the same key
                // overwrite earlier ones.
                codeMap.put("_" + codeInfo.charAt(0), Integer.valueOf(codeInfo.substring(1)));
            }

            // followed by 36 two-character entries
            for (int i = 0; i < 36; i++) {
                // Offset 108 skips the 36×3 characters of the first block. Entry "b5" maps "b" to
                // 5, so these keys carry no underscore prefix.
                String codeInfo = data.substring(i * 2 + 108, i * 2 + 108 + 2);
                codeMap.put(String.valueOf(codeInfo.charAt(0)), Integer.valueOf(codeInfo.substring(1)));
            }
        }
        DebugLog.logDebug("MC", "map : " + codeMap);
        DebugLog.logDebug("MC", "size : " + codeMap.size());
    }

}
