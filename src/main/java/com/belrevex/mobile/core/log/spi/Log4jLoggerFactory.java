/*
 * Returns the name-cached log4j adapter instead of a DummyLogger.
 */
package com.belrevex.mobile.core.log.spi;

public class Log4jLoggerFactory extends DummyLoggerFactory {
	@Override
	public Log createLogger(String name) {
		return Log4jLogger.getLogger(name);
	}
}
