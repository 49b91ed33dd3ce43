/*
 * Each constant's value is its own name in snake_case, and the private constructor leaves the
 * class with no instances.
 */
package com.daldania.xunle.model.prefs;

/** Keys of the settings kept through PrefStore. */
public final class PrefKeys {
	/**
	 * The values are the names stored on disk, so renaming one leaves settings saved under the old
	 * string unread. Most screens (action, nearby, person, flashdate, rankaction) get a gender key
	 * plus a status, type or location key.
	 */
	public static final String actionFilterGenderKey = "action_filter_gender";
	public static final String actionFilterStatusKey = "action_filter_status";
	public static final String findLastDidKey = "find_last_did";
	public static final String flashdateFilterGenderKey = "flashdate_filter_gender";
	public static final String flashdateFilterLocationKey = "flashdate_filter_location";
	public static final String nearbyFilterGenderKey = "nearby_filter_gender";
	public static final String nearbyFilterStatusKey = "nearby_filter_status";
	public static final String personFilterGenderKey = "person_filter_gender";
	public static final String personFilterStatusKey = "person_filter_status";
	public static final String rankactionFilterGenderKey = "rankaction_filter_gender";
	public static final String rankactionFilterTypeKey = "rankaction_filter_type";
	public static final String sendCommentsTipsKey = "send_comments_tips";
	public static final String sendFlowerTipsKey = "send_flower_tips";

	private PrefKeys() {
	}
}
