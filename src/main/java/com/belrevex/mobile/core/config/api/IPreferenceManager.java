package com.belrevex.mobile.core.config.api;

import java.util.Dictionary;

/**
 * Named tables of String to String that persist across restarts. Thread-safe.
 */
public interface IPreferenceManager {

	boolean hasPreference(String name);

	/**
	 * The stored table, or null if there is none. Clone it before changing it.
	 */
	Dictionary<String, String> getPreference(String name);

	void newPreference(String name, Dictionary<String, String> initial);

	/**
	 * Replaces the whole table and stores it.
	 */
	void putPreference(String name, Dictionary<String, String> data);
}
