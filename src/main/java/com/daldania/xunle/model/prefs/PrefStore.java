/*
 * Reads typed settings with a caller-supplied default and removes a key; updateInt writes a String
 * value and returns an int.
 */
package com.daldania.xunle.model.prefs;

public interface PrefStore {
	void removeKey(String user);

	boolean getBoolean(String key, boolean defValue);

	int getInt(String key, int defValue);

	String getString(String key, String defValue);

	int updateInt(String key, String value);
}
