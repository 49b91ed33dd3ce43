/*
 * decrypt only Base64-decodes the trimmed key into UTF-8 text and never throws: null and
 * undecodable input both give "".
 */
package com.daldania.xunle.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Opens the keys the server sends with bean (flower) messages. Scheme (mirrored by the replacement
 * server, see /work/tools/crypto-scheme.txt): the key is the standard Base64 (RFC 4648, with
 * padding) of the UTF-8 bytes of the plain text, e.g. "uid_touid_20150101120000".
 */
public class CryptoUtil {

	/** The plain text, or "" for a null or malformed key. */
	public static String decrypt(String key) {
		if (key == null) {
			return "";
		}
		try {
			// Trimming drops surrounding whitespace such as a trailing newline; "YWJj" decodes to
			// "abc".
			return new String(Base64.decode(key.trim(), Base64.DEFAULT), Charset.forName("UTF-8"));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
