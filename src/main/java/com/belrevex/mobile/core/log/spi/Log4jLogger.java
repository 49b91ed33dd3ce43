/*
 * Adapts Log onto log4j. getLogger keeps one adapter per name through weak references. Each log
 * call checks the translated level, builds the message, and passes it to the wrapped log4j logger.
 */
package com.belrevex.mobile.core.log.spi;

import com.belrevex.mobile.core.log.api.SeverityLevel;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>提供对log4j的支持</p>
 */
public class Log4jLogger implements Log {

	

	/**
	 * Weak references let adapters nobody holds be collected; the entry then stays but yields
	 * null, and getLogger rebuilds it.
	 */
	private static ConcurrentHashMap<String, WeakReference<Log4jLogger>> loggers = new ConcurrentHashMap<String, WeakReference<Log4jLogger>>();

	public static Log4jLogger getLogger(String name) {
		WeakReference<Log4jLogger> loggerReference = loggers.get(name);
		if (loggerReference == null) {
			Log4jLogger logger = new Log4jLogger(org.apache.log4j.Logger.getLogger(name), name);
			// putIfAbsent returns the reference another thread stored first, or null when ours
			// won, in which case ours is read back.
			loggerReference = loggers.putIfAbsent(name, new WeakReference(logger));
			if (loggerReference == null) {
				loggerReference = loggers.get(name);
			}
		}
		// Locking the reference serialises rebuilding an adapter whose referent was collected.
		synchronized (loggerReference) {
			Log4jLogger logger = loggerReference.get();
			if (logger == null) {
				logger = new Log4jLogger(org.apache.log4j.Logger.getLogger(name), name);
				loggers.put(name, new WeakReference(logger));
			}
			return logger;
		}

	}

	private final Logger log;

	private final String loggerName;

	private static Level translate(final SeverityLevel level) {
		// A null level falls through to Level.ALL.
		Level ret_val = Level.ALL;
		if (level != null) {
			switch (level) {
			case FATAL:
				ret_val = Level.FATAL;
				break;
			case ERROR:
				ret_val = Level.ERROR;
				break;
			case WARN:
				ret_val = Level.WARN;
				break;
			case INFO:
				ret_val = Level.INFO;
				break;
			case DEBUG:
				ret_val = Level.DEBUG;
				break;
			case TRACE:
				ret_val = Level.TRACE;
				break;
			}
		}
		return ret_val;
	}

	private Log4jLogger(org.apache.log4j.Logger log, String loggerName) {
		this.log = log;
		this.loggerName = loggerName;
	}

	@Override
	public boolean isEnabled(SeverityLevel level) {
		return log.isEnabledFor(translate(level));
	}

	@Override
	public void log(SeverityLevel level, Object message) {
		// String.valueOf turns a null message into "null".
		log(level, String.valueOf(message), null);
	}

	@Override
	public void log(SeverityLevel level, Object message, Throwable throwable) {
		log(level, String.valueOf(message), null, throwable);
	}

	@Override
	public void log(SeverityLevel level, String format, Object[] args,
			Throwable throwable) {
		if (isEnabled(level)) {
			// The outer try swallows any failure in formatting or in log4j, so it never reaches
			// the caller.
			try {
				String formattedMessage;
				try {
					// With no arguments the format is logged verbatim, so a stray % causes no
					// error.
					if (args == null || args.length == 0) {
						formattedMessage = format;
					} else {
						formattedMessage = String.format(format, args);
					}
				} catch (Throwable t) {
					formattedMessage = format;
				}
				// If formatting left the text unchanged, the arguments are appended bare: format
				// "count=" with args {3} gives "count=3".
				if (args != null && args.length > 0
						&& format.equals(formattedMessage)) {
					StringBuffer buffer = new StringBuffer(formattedMessage);
					for (Object arg : args) {
						buffer.append(arg);
					}
					formattedMessage = buffer.toString();
				}
				log.log(loggerName, translate(level), formattedMessage, throwable);
			} catch (Throwable t) {
				// failures while logging are ignored
			}
		}
	}
}
