/*
 * Turns emoji codes in text into inline images. Each regex match, minus its first and last
 * character, is looked up by reflection as a field name in R.drawable, and the match is covered by
 * an ImageSpan for that drawable. getExpressionString compiles the pattern case-insensitively and
 * runs the scan once, logging any lookup failure and returning the text with whatever spans were
 * already set.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserExpressionUtil {


	
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start) throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Matches before start were handled by an earlier call in the recursion and are
			// skipped.
			if (matcher.start() < start) {
				continue;
			}
			// 去掉首尾字符得到 drawable 资源名
			String name = key.substring(1, key.length() - 1);
			Field field = R.drawable.class.getDeclaredField(name);
			int resId = Integer.parseInt(field.get(null).toString());
			if (resId != 0) {
				ImageSpan imageSpan = new ImageSpan(context, resId);
				int itemStart = matcher.start();
				// The span covers the full match: for a 7-character match "[smile]" at index 3,
				// name is "smile" and itemEnd is 3 + 5 + 2 = 10.
				int itemEnd = itemStart + name.length() + 2;
				spannableString.setSpan(imageSpan, matcher.start(), itemEnd,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				int sum = itemEnd;
				if(sum < spannableString.length()){
					// Scanning restarts from just past this span in a new call, and the loop then
					// breaks, so each call applies at most one span.
					dealExpression(context, spannableString, patten, sum);
				}
				break;
			}
		}
	}

	/**
	 * 调用此函数即可
	 * 
	 * @param context
	 *            上下文
	 * @param str
	 *            输入的字符串
	 * @param zhengze
	 *            表情资源对应的正则表达式
	 */
	public static SpannableString getExpressionString(Context context,
			String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str);
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		try {
			// A match with no drawable field of that name throws, which ends the whole scan; later
			// codes stay as plain text.
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			DebugLog.logError("dealExpression",e.getMessage());
		}
		return spannableString;
	}
	
}
