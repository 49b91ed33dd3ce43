/*
 * Wraps the integer level code in an enum, and getValue and getLevel both return that same stored
 * code.
 */
package com.daldania.xunle.model;

/** VIP level as the server sends it in "level": 0 not VIP, 1 VIP. */
public enum VIPLevel {
	NOTVIP(0), VIP(1);

	private final int value;

	VIPLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getLevel() {
		return value;
	}

	/** Unknown codes are not VIP. */
	public static VIPLevel fromValue(int value) {
		// Example: fromValue(1) gives VIP, while fromValue(0), fromValue(2) and fromValue(-1) all
		// give NOTVIP, since only the value 1 matches.
		return value == VIP.value ? VIP : NOTVIP;
	}
}
