package com.daldania.xunle.util;

public class UnicodeUtil {
	/**
	 * Time of the last accepted click. It starts at 0, so the first call always passes.
	 */
	private static long lastClickTime;

	// Returns true when called again within 800 ms of the last accepted call.
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Only accepted clicks update the timestamp, so a burst is measured from its first click.
		// A zero or negative gap, as when the clock moves back, counts as accepted.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String escapeUnicode(String input) {
		if (input == null || input.length() < 1) {
			return "";
		}

		String resultStr = "";

		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);

			// A char never exceeds 0xFFFF, so every char from 0x4E00 upward is escaped, and each
			// gives at least four hex digits, which unescapeUnicode can read back.
			if (ch >= 0x4E00 && ch <= 0x29FA5) {

				resultStr += "\\u" + Integer.toHexString(ch);

			} else {
				resultStr += input.charAt(i);
			}
		}

		return resultStr;

	}

	/**
	 * Null gives "". A backslash followed by any other character keeps that character, so a
	 * doubled backslash becomes one.
	 */
	public static String unescapeUnicode(String utfString) {
		if (utfString != null) {

			StringBuffer sb = new StringBuffer(utfString.length());

			int off = 0;
			int len = utfString.length();

			char aChar;
			while (off < len) {
				aChar = utfString.charAt(off++);
				if (aChar == '\\') {
					aChar = utfString.charAt(off++);
					if (aChar == 'u') {
						// Read the xxxx
						int value = 0;
						for (int i = 0; i < 4; i++) {
							aChar = utfString.charAt(off++);
							switch (aChar) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								// Each digit shifts in 4 bits. Example: 4, e, 2, d builds 0x4,
								// 0x4e, 0x4e2 and then 0x4e2d.
								value = (value << 4) + aChar - '0';
								break;
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
								value = (value << 4) + 10 + aChar - 'a';
								break;
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
								value = (value << 4) + 10 + aChar - 'A';
								break;
							default:
								throw new IllegalArgumentException(
										"Malformed   \\uxxxx   encoding.");
							}
						}

						sb.append((char) value);
					} else {
						if (aChar == 't') {
							aChar = '\t';
						} else if (aChar == 'r') {
							aChar = '\r';
						} else if (aChar == 'n') {
							aChar = '\n';
						} else if (aChar == 'f') {
							aChar = '\f';
						}
						sb.append(aChar);
					}
				} else {
					sb.append(aChar);
				}
			}
			return sb.toString();

		}
		return "";

	}
}
