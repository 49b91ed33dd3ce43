package com.belrevex.mobile.core.log.spi;

import com.belrevex.mobile.core.log.api.SeverityLevel;

/**
 * Discards everything.
 */
public class DummyLogger implements Log {

	public DummyLogger(String name) {
	}

	@Override
	public boolean isEnabled(SeverityLevel level) {
		return false;
	}

	@Override
	public void log(SeverityLevel level, Object message) {
	}

	@Override
	public void log(SeverityLevel level, Object message, Throwable ex) {
	}

	@Override
	public void log(SeverityLevel level, String format, Object[] args, Throwable ex) {
	}
}
