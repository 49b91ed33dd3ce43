package com.belrevex.mobile.android.preference;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DictionaryUtils {

	private DictionaryUtils() {
	}

	/**
	 * A new mutable shallow copy; empty for null.
	 */
	public static <K, V> Dictionary<K, V> clone(Dictionary<K, V> d) {
		Hashtable<K, V> copy = new Hashtable<K, V>();
		if (d != null) {
			for (Enumeration<K> keys = d.keys(); keys.hasMoreElements();) {
				K key = keys.nextElement();
				copy.put(key, d.get(key));
			}
		}
		return copy;
	}
}
