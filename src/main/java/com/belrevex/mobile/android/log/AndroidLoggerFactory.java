/*
 * Hands out loggers through AndroidLogger.getLogger, so one name shares a cached instance.
 */
package com.belrevex.mobile.android.log;

import com.belrevex.mobile.core.log.spi.ILoggerFactory;
import com.belrevex.mobile.core.log.spi.Log;

public class AndroidLoggerFactory implements ILoggerFactory {

	@Override
	public Log createLogger(String name) {
		return AndroidLogger.getLogger(name);
	}

}
