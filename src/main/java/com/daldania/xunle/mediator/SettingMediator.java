/*
 * Thin facade over PrefStore: each method passes its key, and default where one is given, to the
 * matching store call and returns the result.
 */
package com.daldania.xunle.mediator;

import com.daldania.xunle.model.prefs.PrefStore;

public class SettingMediator {
	private static final String logTag = "SettingMediator";
	private PrefStore settings;

	public SettingMediator(PrefStore settings) {
		this.settings = settings;
	}

	public void removeSetting(String key) {
		this.settings.removeKey(key);
	}

	public boolean getBooleanSetting(String key, boolean defafultValue) {
		return this.settings.getBoolean(key, defafultValue);
	}

	public int getIntSetting(String key, int defaultValue) {
		return this.settings.getInt(key, defaultValue);
	}

	public String getStringSetting(String key, String defaultValue) {
		return this.settings.getString(key, defaultValue);
	}

	/**
	 * The default arrives as a string and goes to PrefStore.updateInt, which produces the int.
	 */
	public int getStringSettingAsInt(String key, String defaultValue) {
		return this.settings.updateInt(key, defaultValue);
	}

}
