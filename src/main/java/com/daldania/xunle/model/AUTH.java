/*
 * Maps the server's verification code to a constant by its position in the declaration, so
 * reordering the constants changes the mapping.
 */
package com.daldania.xunle.model;

/** Video verification state, the server's "is_auth": 0 none, 1 passed, 2 under review, 3 rejected. */
public enum AUTH {
	VIDEO_AUTH_STATE_NONE, VIDEO_AUTH_STATE_PASSED, VIDEO_AUTH_STATE_REVIEWING, VIDEO_AUTH_STATE_REJECTED;

	/** Unknown codes count as not verified. */
	public static AUTH fromValue(int value) {
		AUTH[] all = values();
		// fromValue(2) gives REVIEWING; -1 or 4 gives NONE.
		return value >= 0 && value < all.length ? all[value] : VIDEO_AUTH_STATE_NONE;
	}
}
