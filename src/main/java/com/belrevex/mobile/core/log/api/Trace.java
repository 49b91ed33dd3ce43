package com.belrevex.mobile.core.log.api;

import com.belrevex.mobile.core.log.spi.ILoggerFactory;
import com.belrevex.mobile.core.log.spi.Log;

/**
 * Logging facade for one class. The back end comes from the factory set in
 * {@link ILoggerFactory.DefaultFactory}; it is looked up again whenever that factory changes.
 */
public final class Trace {

	private final String name;
	private volatile Log log;
	private volatile ILoggerFactory factory;

	private Trace(String name) {
		this.name = name;
	}

	public static Trace register(Class<?> c) {
		return new Trace(c.getName());
	}

	private Log log() {
		ILoggerFactory current = ILoggerFactory.DefaultFactory.getLoggerFactory();
		if (current != factory) {
			log = current.createLogger(name);
			factory = current;
		}
		return log;
	}

	public boolean isDebugEnabled() {
		return log().isEnabled(SeverityLevel.DEBUG);
	}

	public boolean isInfoEnabled() {
		return log().isEnabled(SeverityLevel.INFO);
	}

	public void debug(Object msg) {
		log().log(SeverityLevel.DEBUG, msg);
	}

	public void info(Object msg) {
		log().log(SeverityLevel.INFO, msg);
	}

	public void warn(Object msg, Throwable t) {
		log().log(SeverityLevel.WARN, msg, t);
	}
}
