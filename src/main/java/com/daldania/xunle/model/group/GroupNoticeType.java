/*
 * Maps numeric notice codes to constants, each constant keeping its code in value.
 */
package com.daldania.xunle.model.group;

/** Group notice kinds, the server's "type" 1..10 in this order. */
public enum GroupNoticeType {
	APPLY(1), QUIT(2), KICKEDOUT(3), INVITE_APPLY(4), SET_MANAGER(5), REMOVE_MANAGER(6), INVITE(7), NETER(8), FULL(9), GROUP_STATUS(10);

	private final int value;

	GroupNoticeType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** Null for an unknown code. */
	public static GroupNoticeType fromValue(int value) {
		for (GroupNoticeType t : values()) {
			if (t.value == value) {
				return t;
			}
		}
		return null;
	}
}
