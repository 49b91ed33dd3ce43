package com.belrevex.mobile.core.util;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null, empty or whitespace only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
