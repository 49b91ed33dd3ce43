package com.belrevex.mobile.android.app;

import android.app.Application;

import java.util.concurrent.ExecutorService;

public interface IAndroidFramework {

	Application getAndroidApplication();

	String getApplicationName();

	/**
	 * The versionName of the application's package.
	 */
	String getApplicationVersion();

	String getPublishChannel();

	/**
	 * The shared background pool.
	 */
	ExecutorService getExecutor();
}
