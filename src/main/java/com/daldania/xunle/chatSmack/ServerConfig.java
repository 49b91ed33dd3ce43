/*
 * Holds the chat server host. getHost picks one the first time currentHost is empty and keeps it;
 * setHost replaces it at any time.
 */
package com.daldania.xunle.chatSmack;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.util.StringUtil;

public class ServerConfig {

	private static String currentHost;

	public static String defaultHost = "im.chatapp.example";
	public static String testHost = "im.chatapp.example";
	public static String prodHost = "im.chatapp.example";
	public static String testIp = "192.168.50.136";

	public static String defaultPassword = "YOUR_IM_PASSWORD";

	public static String getHost() {
		// The choice depends on MainApplication.isDebuggable(): true selects prodHost and false
		// selects testHost, read from these public fields at that moment.
		if (StringUtil.isEmpty(currentHost)) {
			if (MainApplication.isDebuggable()) {
				setHost(prodHost);
			} else {
				setHost(testHost);
			}
		}
		return currentHost;
	}

	public static void setHost(String currentHost) {
		ServerConfig.currentHost = currentHost;
	}

}
