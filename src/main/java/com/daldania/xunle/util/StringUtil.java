/*
 * Null-tolerant string checks and a zodiac lookup from a month and day.
 */
package com.daldania.xunle.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		// Null and "" count as empty; a string of spaces does not.
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * Takes "yyyy-MM-dd" or "-MM-dd": month and day are the last two '-' fields.
	 */
	public static String getConstellation(String date) {
		// "1990-03-21" splits to [1990, 03, 21], giving month 3 and day 21, then "2000-03-21"; a
		// null date or one with fewer than two fields throws.
		String[] parts = date.trim().split("-");
		int month = Integer.parseInt(parts[parts.length - 2].trim());
		int day = Integer.parseInt(parts[parts.length - 1].trim());
		return DateUtil.getZodiacSign(String.format("2000-%02d-%02d", month, day));
	}
}
