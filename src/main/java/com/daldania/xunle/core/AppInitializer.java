package com.daldania.xunle.core;

import android.content.Context;

import com.daldania.xunle.util.PathUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Release-build start-up: installs a crash handler that writes each uncaught exception to
 * PathUtil.getRootDirectory() + "crash/", then hands on to the previous handler.
 */
public class AppInitializer implements Thread.UncaughtExceptionHandler {

	private static final AppInitializer INSTANCE = new AppInitializer();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private AppInitializer() {
	}

	public static AppInitializer getInstance() {
		return INSTANCE;
	}

	public void init(Context appCtx) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			File dir = new File(PathUtil.getRootDirectory() + "crash/");
			dir.mkdirs();
			String name = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".log";
			writer = new PrintWriter(new FileWriter(new File(dir, name)));
			ex.printStackTrace(writer);
		} catch (Exception e) {
			DebugLog.logError("AppInitializer", "crash log not written: " + e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
