/*
 * Finds emoji codes written as colon-delimited word runs such as :smile: and either marks them
 * with ImageSpans from EmojiMap resources, or counts them and measures their total length.
 */
package com.daldania.xunle.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.daldania.xunle.core.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiSpanner {
	private static String emojiRegex = "\\:[\\w\\_]*\\:";
	
	/**
	 * Sets one span per call: rescans from the start, skips matches before startIndex or without a
	 * resource id, spans the match, recurses from its end, then breaks. For "hi :a: :b:" with both
	 * ids known, 3..6 gets spanned, then the second call skips :a: and spans 7..10.
	 */
	public static void  applyEmojiSpans(Context context, SpannableString spannable, Pattern pattern, int startIndex) 
			throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < startIndex) {
				continue ;
			}
			int resId = EmojiMap.getEmojiResId(key);
			if (resId == 0) {
				continue ;
			}
			ImageSpan span = new ImageSpan(context, resId);
			int start = matcher.start();
			int end = key.length() + start;
			spannable.setSpan(span, matcher.start(),end , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < spannable.length()) {
				applyEmojiSpans(context, spannable, pattern, end);
			}
			break ;
		}
	}
	/**
	 * 为文本中的表情代码添加表情图片
	 */
	public static SpannableString addEmojiSpans(Context context, SpannableString spannable) {
		Pattern pattern = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE);
		try {
			// Any exception stops the spanning; spans already set stay on the returned spannable.
			applyEmojiSpans(context, spannable, pattern, 0);
		} catch (Exception e) {
			DebugLog.logError("dealExpression", "error");
		}
		return spannable;
	}
	
	 public static int countEmojis(Context context, String input) {
		int count = 0;
		SpannableString spannable = new SpannableString(input);
		Pattern pattern = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(spannable);
		// Counts every match, including codes that have no resource in EmojiMap.
		while (matcher.find()) {
			count ++;
		}
		return count;
	 }
	
	public static int emojiCodeLength(Context context, String text) {
		SpannableString str = new SpannableString(text);
		Pattern pattern = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(str);
		int length = 0;
		while (matcher.find()) {
			length += matcher.end() - matcher.start();
		}
		return length;
	}
}
