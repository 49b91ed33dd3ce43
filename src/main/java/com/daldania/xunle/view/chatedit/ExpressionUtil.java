/*
 * Turns text into a SpannableString carrying emoji spans, plus face-expression spans on request.
 * The String overload wraps its input and delegates to the SpannableString overload. That overload
 * always applies EmojiSpanner and runs FaceExpressionUtil only when parseFaceString is true.
 */
package com.daldania.xunle.view.chatedit;

import android.content.Context;
import android.text.SpannableString;

import com.daldania.xunle.emoji.EmojiSpanner;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.chatedit.face.FaceExpressionUtil;

public class ExpressionUtil {

    public static SpannableString getExpressionString(
            Context context, String str, boolean parseFaceString) {
        // Input that StringUtil.isEmpty rejects yields an empty SpannableString without running
        // either spanner.
        if (StringUtil.isEmpty(str)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        return getExpressionString(context, spannableString, parseFaceString);
    }

    /**
     * 获取带表情的SpannableString
     */
    public static SpannableString getExpressionString(Context context, SpannableString str, boolean parseFaceString) {
        SpannableString spannableString = EmojiSpanner.addEmojiSpans(context, str);
        if (parseFaceString) {
            spannableString = FaceExpressionUtil.getExpressionString(context, spannableString);
        }
        return spannableString;
    }
}
