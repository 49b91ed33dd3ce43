/*
 * Holds two parallel arrays: entry i of expressionImgs is the drawable for the name at index i of
 * expressionImgNames. FaceExpressionUtil walks the names and uses the same index to pick the
 * drawable, so both arrays must keep the same length and order.
 */
package com.daldania.xunle.view.chatedit.face;

import com.daldania.xunle.R;

/**
 * The faces of the chat face panel (two pages of 20) and the text each one inserts: the emoji
 * codes, so that what is sent from the panel shows as the same face everywhere.
 */
public class FaceMapValues {
	/**
	 * Forty drawables, four per line. Adding, removing or reordering one here needs the same
	 * change in expressionImgNames, or names would map to the wrong image.
	 */
	public static int[] expressionImgs = {
			R.drawable.emoji_bowtie, R.drawable.emoji_smile, R.drawable.emoji_laughing, R.drawable.emoji_blush,
			R.drawable.emoji_smiley, R.drawable.emoji_relaxed, R.drawable.emoji_smirk, R.drawable.emoji_heart_eyes,
			R.drawable.emoji_kissing_heart, R.drawable.emoji_kissing_closed_eyes, R.drawable.emoji_flushed, R.drawable.emoji_relieved,
			R.drawable.emoji_satisfied, R.drawable.emoji_grin, R.drawable.emoji_stuck_out_tongue_winking_eye, R.drawable.emoji_stuck_out_tongue_closed_eyes,
			R.drawable.emoji_grinning, R.drawable.emoji_kissing, R.drawable.emoji_kissing_smiling_eyes, R.drawable.emoji_stuck_out_tongue,
			R.drawable.emoji_sleeping, R.drawable.emoji_frowning, R.drawable.emoji_anguished, R.drawable.emoji_open_mouth,
			R.drawable.emoji_grimacing, R.drawable.emoji_confused, R.drawable.emoji_hushed, R.drawable.emoji_expressionless,
			R.drawable.emoji_sweat_smile, R.drawable.emoji_sweat, R.drawable.emoji_disappointed_relieved, R.drawable.emoji_pensive,
			R.drawable.emoji_disappointed, R.drawable.emoji_confounded, R.drawable.emoji_fearful, R.drawable.emoji_cold_sweat,
			R.drawable.emoji_persevere, R.drawable.emoji_astonished, R.drawable.emoji_scream, R.drawable.emoji_neckbeard };

	/**
	 * Each name is matched exactly, colons included, when text is turned into images; the array
	 * order also sets which name is tried first.
	 */
	public static String[] expressionImgNames = {
			":bowtie:", ":smile:", ":laughing:", ":blush:",
			":smiley:", ":relaxed:", ":smirk:", ":heart_eyes:",
			":kissing_heart:", ":kissing_closed_eyes:", ":flushed:", ":relieved:",
			":satisfied:", ":grin:", ":stuck_out_tongue_winking_eye:", ":stuck_out_tongue_closed_eyes:",
			":grinning:", ":kissing:", ":kissing_smiling_eyes:", ":stuck_out_tongue:",
			":sleeping:", ":frowning:", ":anguished:", ":open_mouth:",
			":grimacing:", ":confused:", ":hushed:", ":expressionless:",
			":sweat_smile:", ":sweat:", ":disappointed_relieved:", ":pensive:",
			":disappointed:", ":confounded:", ":fearful:", ":cold_sweat:",
			":persevere:", ":astonished:", ":scream:", ":neckbeard:" };
}
