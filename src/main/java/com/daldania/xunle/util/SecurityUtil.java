/*
 * Records how many seconds the server clock runs ahead of the device clock; a server time of 1000
 * taken when the device reads 990 stores 10.
 */
package com.daldania.xunle.util;

/**
 * Keeps the server clock, as an offset from the local one, for request signing.
 */
public class SecurityUtil {

	/** Server time minus local time, in seconds. */
	private static long serverTimeOffset = 0;

	/** serverTime: the server's current time in seconds. */
	public static void setServerTime(long serverTime) {
		serverTimeOffset = serverTime - System.currentTimeMillis() / 1000;
	}
}
