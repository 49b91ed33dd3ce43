/*
 * Sends each log4j event to android.util.Log at the priority that matches its level. The tag comes
 * from the event's logger name: the text after the last dot, cut to its last 23 characters, cached
 * per logger name in a concurrent map. The layout formats the message text, and any attached
 * throwable is passed to Log separately. Events whose level is not one of DEBUG, ERROR, FATAL,
 * INFO, TRACE or WARN produce no output.
 */
package com.belrevex.mobile.android.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Direct all log messages to {@link android.util.Log}.<br>
 * ERROR -&gt; Log.e<br>
 * WARN-&gt; Log.w<br>
 * INFO -&gt; Log.i<br>
 * DEBUG -&gt; Log.d<br>
 * TRACE -&gt; Log.v<br>
 * 
 */
@SuppressWarnings("deprecation")
public class LogCatAppender extends AppenderSkeleton {

	private Map<String, String> map = new ConcurrentHashMap<String, String>();
	
	public LogCatAppender(Layout aLayout, Layout tagLayout) {
		super();
		setLayout(aLayout);
	}

	public LogCatAppender(Layout aLayout) {
		this(aLayout, new PatternLayout("%c"));
	}

	public LogCatAppender() {
		// Uses "%m%n", the message followed by a line separator.
		this(new PatternLayout("%m%n"));
	}
	
	/**
	 * For example "com.app.net.Client" gives "Client"; a name whose only dot is at index 0 is kept
	 * whole.
	 */
	private String getTag(String loggerName) {
		String ret = map.get(loggerName);
		if (ret == null) {
			int idx = loggerName.lastIndexOf('.');
			if (idx > 0) {
				ret = loggerName.substring(idx + 1);
			} else {
				ret = loggerName;
			}
			if (ret.length() > 23) {
				ret = ret.substring(ret.length() - 23);
			}
			// Two threads may both compute a tag for one name; they store equal strings, so the
			// cache stays consistent.
			map.put(loggerName, ret);
		}
		return ret;
	}

	@Override
	protected void append(LoggingEvent event) {
		String _tag = getTag(event.getLoggerName());
		// Matching on the level's integer value picks the Log method; FATAL goes to Log.wtf.
		switch (event.getLevel().toInt()) {
		case Level.DEBUG_INT:
			if (event.getThrowableInformation() != null) {
				android.util.Log.d(_tag, getLayout().format(event), event.getThrowableInformation().getThrowable());
			} else {
				android.util.Log.d(_tag, getLayout().format(event));
			}
			break;
		case Level.ERROR_INT:
			if (event.getThrowableInformation() != null) {
				android.util.Log.e(_tag, getLayout().format(event), event.getThrowableInformation().getThrowable());
			} else {
				android.util.Log.e(_tag, getLayout().format(event));
			}
			break;
		case Level.FATAL_INT:
			if (event.getThrowableInformation() != null) {
				android.util.Log.wtf(_tag, getLayout().format(event), event.getThrowableInformation().getThrowable());
			} else {
				android.util.Log.wtf(_tag, getLayout().format(event));
			}
			break;
		case Level.INFO_INT:
			if (event.getThrowableInformation() != null) {
				android.util.Log.i(_tag, getLayout().format(event), event.getThrowableInformation().getThrowable());
			} else {
				android.util.Log.i(_tag, getLayout().format(event));
			}
			break;
		case Level.TRACE_INT:
			if (event.getThrowableInformation() != null) {
				android.util.Log.v(_tag, getLayout().format(event), event.getThrowableInformation().getThrowable());
			} else {
				android.util.Log.v(_tag, getLayout().format(event));
			}
			break;
		case Level.WARN_INT:
			if (event.getThrowableInformation() != null) {
				android.util.Log.w(_tag, getLayout().format(event), event.getThrowableInformation().getThrowable());
			} else {
				android.util.Log.w(_tag, getLayout().format(event));
			}
			break;
		}
	}

	/**
	 * No resources are held, so there is nothing to release.
	 */
	@Override
	public void close() {

	}

	@Override
	public boolean requiresLayout() {
		// Tells log4j this appender needs a layout; append calls getLayout().format for every
		// event it writes.
		return true;
	}

}
