/*
 * Static helpers that lower-case a Smack address with Locale.US, so results don't vary with the
 * device language. They then pass it to Smack's StringUtils to take out the resource, server, user
 * name or bare address; null in gives null out.
 */
package com.daldania.xunle.chatSmack;

import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

public class JidUtils {

	private JidUtils() {
	}

	public static String getResource(String string) {
		return string == null ? null : StringUtils.parseResource(string.toLowerCase(Locale.US));
	}

	public static String getServer(String string) {
		return string == null ? null : StringUtils.parseServer(string.toLowerCase(Locale.US));
	}

	public static String getUsername(String string) {
		return string == null ? null : StringUtils.parseName(string.toLowerCase(Locale.US));
	}

	public static String getBareJid(String string) {
		return string == null ? null : StringUtils.parseBareAddress(string.toLowerCase(Locale.US));
	}
	
	public static String toLowerCase(String string) {
		return string == null ? null : string.toLowerCase(Locale.US);
	}
	
}
