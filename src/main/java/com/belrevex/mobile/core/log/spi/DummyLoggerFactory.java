/*
 * Hands out a new DummyLogger for every requested name, caching nothing.
 */
package com.belrevex.mobile.core.log.spi;

public class DummyLoggerFactory implements ILoggerFactory{
	@Override
	public Log createLogger(String name) {
		return new DummyLogger(name);
	}
}
