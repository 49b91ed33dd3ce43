// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): installs the SDK's logger.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	private static volatile LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface l) {
		logger = l;
	}

	static void log(String content) {
		LoggerInterface l = logger;
		if (l != null) {
			l.log(content);
		}
	}
}
