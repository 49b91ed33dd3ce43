package com.belrevex.mobile.core.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * Configures log4j 1.2 by code. The category "/" is the root logger; any other name is a
 * category whose level becomes the threshold given. Call {@link #configure()} after adding the
 * appenders.
 */
@SuppressWarnings("deprecation")
public class BasicLog4jConfigurator {

	public static final String ROOT = "/";

	private static final String DEFAULT_FILE = "app.log";
	private static final int DEFAULT_MAX_BACKUP_INDEX = 5;
	private static final long DEFAULT_MAX_FILE_SIZE = 1024 * 1024;
	private static final String DEFAULT_PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p [%t] %c{1} - %m%n";

	private final int maxBackupIndex;
	private final long maxFileSize;
	private final String pattern;
	private Level rootLevel;
	private String fileName;

	public BasicLog4jConfigurator() {
		this(null);
	}

	public BasicLog4jConfigurator(String logDir) {
		this(logDir, Level.DEBUG);
	}

	public BasicLog4jConfigurator(String logDir, Level logLevel) {
		this(logDir, logLevel, DEFAULT_PATTERN);
	}

	public BasicLog4jConfigurator(String logDir, Level logLevel, String pattern) {
		this(logDir, DEFAULT_MAX_BACKUP_INDEX, DEFAULT_MAX_FILE_SIZE, pattern, logLevel);
	}

	public BasicLog4jConfigurator(String logDir, int maxBackupIndex, long maxFileSize, String pattern, Level logLevel) {
		this.fileName = logDir == null ? null : new File(logDir, DEFAULT_FILE).getAbsolutePath();
		this.maxBackupIndex = maxBackupIndex;
		this.maxFileSize = maxFileSize;
		this.pattern = pattern;
		this.rootLevel = logLevel;
	}

	public void setFileName(String absPath) {
		this.fileName = absPath;
	}

	public void setRootLevel(Level level) {
		this.rootLevel = level;
	}

	public void configureFileAppender(String name, Level threshold) {
		if (fileName == null) {
			LogLog.warn("No log file set, file appender not added");
			return;
		}
		try {
			RollingFileAppender appender = new RollingFileAppender(new PatternLayout(pattern), fileName);
			appender.setMaxBackupIndex(maxBackupIndex);
			appender.setMaximumFileSize(maxFileSize);
			addAppender(name, appender, threshold);
		} catch (IOException e) {
			LogLog.error("Cannot open log file " + fileName, e);
		}
	}

	public void configureConsoleAppender(String name, Level threshold) {
		addAppender(name, new ConsoleAppender(new PatternLayout(pattern)), threshold);
	}

	/**
	 * Attaches the appender to the category with the threshold. An appender of the same class
	 * already on that category is closed and replaced, so configuring twice adds no duplicates.
	 */
	public void addAppender(String name, AppenderSkeleton appender, Priority threshold) {
		Logger logger = ROOT.equals(name) ? Logger.getRootLogger() : Logger.getLogger(name);
		if (!ROOT.equals(name)) {
			logger.setLevel(Level.toLevel(threshold.toInt()));
		}
		appender.setName(appender.getClass().getSimpleName());
		appender.setThreshold(threshold);
		if (logger.getAppender(appender.getName()) != null) {
			logger.getAppender(appender.getName()).close();
			logger.removeAppender(appender.getName());
		}
		logger.addAppender(appender);
	}

	/**
	 * Applies the root level; the appenders added stay.
	 */
	public void configure() {
		Logger.getRootLogger().setLevel(rootLevel);
	}
}
