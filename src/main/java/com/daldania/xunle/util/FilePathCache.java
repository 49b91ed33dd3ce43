/*
 * Maps names to local file paths and mirrors them in a private SharedPreferences file, so entries
 * survive restarts. load reads that file on first use, drops any entry whose file no longer exists
 * and fills the in-memory map. getPath, putPath and removePath call load first, so prefs is set
 * before they write, and getPath also forgets entries whose file has since vanished.
 */
package com.daldania.xunle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldania.xunle.MainApplication;

import java.io.File;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FilePathCache {
	private static boolean loaded = false;
	private static SharedPreferences prefs;
	private static Map<String, String> pathMap = new ConcurrentHashMap<String, String>();

	private static void load() {
		if (!loaded) {
			prefs = MainApplication.configureLogging().getSharedPreferences(
					"fc.properties", Context.MODE_PRIVATE);
			Set<? extends java.util.Map.Entry<String, ?>> entries = prefs.getAll()
					.entrySet();
			for (Entry<String, ?> entry : entries) {
				// The cast relies on every stored value being a String, which holds for entries
				// written by putPath.
				String value = (String) entry.getValue();
				File file = new File(value);
				if (!file.exists()) {
					prefs.edit().remove(entry.getKey()).commit();
				} else {
					pathMap.put(entry.getKey(), value);
				}
			}
			loaded = true;
		}
	}

	public static String getPath(String key) {
		load();

		String path = null;
		if (key != null && !TextUtils.isEmpty(key)) {
			if (StringUtil.isNotEmpty(pathMap.get(key))) {
				File file = new File(pathMap.get(key));
				if (file.exists()) {
					path = pathMap.get(key);
				} else {
					removePath(key);
				}
			}
		}

		return path;

	}

	public static void putPath(String key, String path) {
		load();
		// An empty key or path is ignored rather than stored.
		if (StringUtil.isEmpty(key) || StringUtil.isEmpty(path)) {
			return;
		}
		pathMap.put(key, path);
		prefs.edit().putString(key, path).commit();
	}

	public static void removePath(String key) {
		load();
		if (StringUtil.isEmpty(key)) {
			return;
		}
		pathMap.remove(key);
		prefs.edit().remove(key).commit();
	}

	public static void clear2() {
		// Fetches prefs itself instead of calling load, so clearing works even before any other
		// call.
		prefs = MainApplication.configureLogging().getSharedPreferences(
				"fc.properties", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		if (pathMap != null) {
			pathMap.clear();
		}
	}
}
