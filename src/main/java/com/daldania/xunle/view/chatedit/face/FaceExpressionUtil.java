/*
 * Walks every face name and attaches an ImageSpan with the matching drawable over each occurrence
 * in the given spannable, which is changed in place and returned.
 */
package com.daldania.xunle.view.chatedit.face;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Shows the panel's face names in a text as their images.
 */
public class FaceExpressionUtil {

	public static SpannableString getExpressionString(Context context, SpannableString spannable) {
		String text = spannable.toString();
		for (int i = 0; i < FaceMapValues.expressionImgNames.length; i++) {
			String name = FaceMapValues.expressionImgNames[i];
			// Positions found in the plain string match the spannable's, since both hold the same
			// characters.
			int start = text.indexOf(name);
			while (start >= 0) {
				int end = start + name.length();
				// Ranges already covered by an ImageSpan are skipped, so calling this twice on the
				// same text does not stack images.
				if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
					spannable.setSpan(new ImageSpan(context, FaceMapValues.expressionImgs[i]), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				start = text.indexOf(name, end);
			}
		}
		return spannable;
	}
}
