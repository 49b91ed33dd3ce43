package com.belrevex.mobile.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.mobile.android.app.IAndroidAppContext;
import com.belrevex.mobile.core.config.api.IPreferenceManager;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides {@link IPreferenceManager}: each named table is kept as a JSON object in the
 * application's SharedPreferences, and cached in memory.
 */
public class PreferenceManagerModule<C extends IAndroidAppContext> extends AbstractModule<C> implements IPreferenceManager {

	private static final String STORE = "framework_preferences";

	private final Map<String, Dictionary<String, String>> tables = new HashMap<String, Dictionary<String, String>>();
	private SharedPreferences store;

	@Override
	protected void initServiceDependency() {
	}

	@Override
	protected void startService() {
		store = context.getApplication().getAndroidApplication().getSharedPreferences(STORE, Context.MODE_PRIVATE);
		context.registerService(IPreferenceManager.class, this);
	}

	@Override
	protected void stopService() {
		context.unregisterService(IPreferenceManager.class, this);
	}

	@Override
	public synchronized boolean hasPreference(String name) {
		return tables.containsKey(name) || store.contains(name);
	}

	@Override
	public synchronized Dictionary<String, String> getPreference(String name) {
		Dictionary<String, String> table = tables.get(name);
		if (table == null && store.contains(name)) {
			table = new Hashtable<String, String>();
			try {
				JSONObject json = new JSONObject(store.getString(name, "{}"));
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					table.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				// an unreadable table is read as empty
			}
			tables.put(name, table);
		}
		return table;
	}

	@Override
	public void newPreference(String name, Dictionary<String, String> initial) {
		putPreference(name, initial);
	}

	@Override
	public synchronized void putPreference(String name, Dictionary<String, String> data) {
		Dictionary<String, String> table = DictionaryUtils.clone(data);
		JSONObject json = new JSONObject();
		try {
			for (Enumeration<String> keys = table.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				json.put(key, table.get(key));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		tables.put(name, table);
		store.edit().putString(name, json.toString()).apply();
	}
}
