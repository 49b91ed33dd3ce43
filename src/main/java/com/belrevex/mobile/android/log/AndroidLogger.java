/*
 * Adapts the core logging SPI to android.util.Log. Loggers are cached per name through weak
 * references, so callers asking for one name share an instance while it stays reachable and get a
 * new one after it is collected. Each logger derives its LogCat tag once, maps a SeverityLevel to
 * an Android priority, and writes only when Log.isLoggable allows both.
 */
package com.belrevex.mobile.android.log;

import com.belrevex.mobile.core.log.api.SeverityLevel;
import com.belrevex.mobile.core.log.spi.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Android Log Component.
 */
public class AndroidLogger implements Log {
	/**
	 * Keyed by logger name; weak references let a logger be garbage collected once no caller holds
	 * it.
	 */
	private static ConcurrentHashMap<String, WeakReference<AndroidLogger>> loggers = new ConcurrentHashMap<String, WeakReference<AndroidLogger>>();
	private final String loggerName;

	/**
	 * Get named logger
	 */
	public static AndroidLogger getLogger(String name) {
		WeakReference<AndroidLogger> red = loggers.get(name);
		if (red == null) {
			AndroidLogger _logger = new AndroidLogger(name);
			// putIfAbsent returns a reference another thread stored first, or null when ours went
			// in, in which case the stored reference is read back.
			red = loggers.putIfAbsent(name, new WeakReference<AndroidLogger>(_logger));
			if (red == null) {
				red = loggers.get(name);
			}
		}
		// Locking the shared reference guards the check below; if its logger was collected, a new
		// logger replaces the map entry.
		synchronized (red) {
			AndroidLogger _logger = red.get();
			if (_logger == null) {
				_logger = new AndroidLogger(name);
				loggers.put(name, new WeakReference<AndroidLogger>(_logger));
			}
			return _logger;
		}
	}

	/**
	 * Null and TRACE both map to VERBOSE; FATAL maps to ASSERT.
	 */
	private static int translate(SeverityLevel severity) {
		int ret = android.util.Log.VERBOSE;
		if (severity == null) {
			return ret;
		}
		switch (severity) {
		case ERROR:
			ret = android.util.Log.ERROR;
			break;
		case FATAL:
			ret = android.util.Log.ASSERT;
			break;
		case WARN:
			ret = android.util.Log.WARN;
			break;
		case DEBUG:
			ret = android.util.Log.DEBUG;
			break;
		case INFO:
			ret = android.util.Log.INFO;
			break;
		case TRACE:
			ret = android.util.Log.VERBOSE;
			break;
		}
		return ret;
	}

	private String tag;

	/**
	 * Cached after the first call. The tag is the text after the last dot, cut to its last 23
	 * characters, so "com.app.Main" gives "Main".
	 */
	private String getTag() {
		if (tag == null) {
			int idx = this.loggerName.lastIndexOf('.');
			if (idx > 0) {
				tag = this.loggerName.substring(idx + 1);
			} else {
				tag = this.loggerName;
			}
			if (tag.length() > 23) {
				tag = tag.substring(tag.length() - 23);
			}
		}
		return tag;
	}

	private AndroidLogger(String loggerName) {
		this.loggerName = loggerName;
	}

	@Override
	public boolean isEnabled(SeverityLevel severity) {
		return android.util.Log.isLoggable(getTag(), translate(severity));
	}

	@Override
	public void log(SeverityLevel severity, Object message) {
		log(severity, String.valueOf(message), null);
	}

	@Override
	public void log(SeverityLevel severity, Object message, Throwable t) {
		log(severity, String.valueOf(message), null, t);
	}

	@Override
	public void log(SeverityLevel severity, String message, Object[] arguments, Throwable t) {
		if (isEnabled(severity)) {
			String format = message;

			try {
				if (arguments != null && arguments.length != 0) {
					format = String.format(message, arguments);
				}
			} catch (Throwable ignore) {
				format = message;
			}

			try {
				// If formatting failed or left the message unchanged, the arguments are appended
				// instead: "count" with [3] gives "count3", and "x=%d" with ["a"] gives "x=%da".
				if (arguments != null && arguments.length > 0 && message.equals(format)) {
					StringBuffer buffer = new StringBuffer(message);
					for (Object a : arguments) {
						buffer.append(a);
					}
					format = buffer.toString();
				}

				// Each severity goes to the matching Log method, with the throwable only when one
				// is given.
				switch (severity) {
				case ERROR:
					if (t != null) {
						android.util.Log.e(getTag(), format, t);
					} else {
						android.util.Log.e(getTag(), format);
					}
					break;
				case FATAL:
					if (t != null) {
						android.util.Log.wtf(getTag(), format, t);
					} else {
						android.util.Log.wtf(getTag(), format);
					}
					break;
				case WARN:
					if (t != null) {
						android.util.Log.w(getTag(), format, t);
					} else {
						android.util.Log.w(getTag(), format);
					}
					break;
				case DEBUG:
					if (t != null) {
						android.util.Log.d(getTag(), format, t);
					} else {
						android.util.Log.d(getTag(), format);
					}

					break;
				case INFO:
					if (t != null) {
						android.util.Log.i(getTag(), format, t);
					} else {
						android.util.Log.i(getTag(), format);
					}

					break;
				case TRACE:
					if (t != null) {
						android.util.Log.v(getTag(), format, t);
					} else {
						android.util.Log.v(getTag(), format);
					}

					break;
				}
			} catch (Throwable ignore) {
			}
		}
	}

}
