package com.belrevex.mobile.android.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belrevex.mobile.core.microkernel.api.AbstractMicroKernel;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Micro kernel of an Android application: binds {@link AppUtils} while it runs, keeps the shared
 * executor and posts to the main looper.
 */
public abstract class AndroidFramework<C extends IAndroidAppContext> extends AbstractMicroKernel<C, AbstractModule<C>>
		implements IAndroidFramework {

	/** Meta-data of the application that names the channel it was published on. */
	private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ExecutorService executor;

	public boolean isInDebugMode() {
		return (getAndroidApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@Override
	public String getApplicationVersion() {
		Application app = getAndroidApplication();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public String getPublishChannel() {
		Application app = getAndroidApplication();
		try {
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(CHANNEL_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	/**
	 * Posts the task to the main looper after the delay; the token lets it be removed.
	 */
	public void runOnUIThread(Runnable task, long delayMillis, Object token) {
		handler.postAtTime(task, token, SystemClock.uptimeMillis() + delayMillis);
	}

	@Override
	public void start() {
		AppUtils.bind(this, getContext());
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
		AppUtils.bind(null, null);
		synchronized (this) {
			if (executor != null) {
				executor.shutdown();
				executor = null;
			}
		}
	}
}
