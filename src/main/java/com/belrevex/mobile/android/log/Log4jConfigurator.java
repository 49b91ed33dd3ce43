/*
 * Extends the basic log4j setup, passing every constructor's arguments to the superclass, and adds
 * a LogCat appender whose message layout comes from a settable pattern.
 */
package com.belrevex.mobile.android.log;

import com.belrevex.mobile.core.util.BasicLog4jConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

@SuppressWarnings("deprecation")
public class Log4jConfigurator extends BasicLog4jConfigurator {
	/**
	 * The default "%m%n" writes the message followed by a line separator.
	 */
	private String logCatPattern = "%m%n";
	
	public Log4jConfigurator(){
		super();
	}
	
	public Log4jConfigurator(String logDir){
		super(logDir);
	}
	
	public Log4jConfigurator(String logDir, int maxBackupIndex, long maxFileSize, String pattern, Level logLevel){
		super(logDir, maxBackupIndex, maxFileSize, pattern, logLevel);
	}
	
	public Log4jConfigurator(String logDir, Level logLevel) {
		super(logDir, logLevel);
	}

	public Log4jConfigurator(String logDir, Level logLevel, String pattern) {
		super(logDir, logLevel, pattern);
	}
	
	/**
	 * Use LogCatAppender if you want to show log message in LogCat.
	 * 
	 * @param name
	 * @param logCatLevel
	 */
	public void configureLogCatAppender(String name, Priority logCatLevel) {
		// The pattern is read here, so setLogCatPattern must be called before this method to
		// affect the new appender.
		LogCatAppender appender = new LogCatAppender();
		appender.setLayout(new PatternLayout(getLogCatPattern()));
		addAppender(name, appender, logCatLevel);
	}
	
	public String getLogCatPattern() {
		return logCatPattern;
	}

	public void setLogCatPattern(String logCatPattern) {
		this.logCatPattern = logCatPattern;
	}
}
