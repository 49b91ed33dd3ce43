/*
 * Maps emoji codes to their values in EmojiMap.getEmojiNames(), either for a single code or by
 * replacing every non-empty key found in a text.
 */
package com.daldania.xunle.emoji;

import java.util.Map;
import java.util.Set;

public class EmojiLookup {
	public static String getEmojiName(String emojiCode) {
		Map<String, String> map = EmojiMap.getEmojiNames();
		return map.get(emojiCode);
	}
	
	public static String replaceEmojiCodes(String text) {
		Set<String> keys = EmojiMap.getEmojiNames().keySet();
		for (String key: keys) {
			if (key.length() == 0) {
				continue;
			}
			text = text.replace(key, EmojiMap.getEmojiNames().get(key));
		}
		return text;
	}
}
