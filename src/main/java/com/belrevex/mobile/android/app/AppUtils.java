package com.belrevex.mobile.android.app;

/**
 * Static access to the running framework and its services.
 */
public final class AppUtils {

	private static volatile IAndroidFramework framework;
	private static volatile IAndroidAppContext context;

	private AppUtils() {
	}

	static void bind(IAndroidFramework f, IAndroidAppContext c) {
		framework = f;
		context = c;
	}

	public static IAndroidFramework getFramework() {
		return framework;
	}

	/**
	 * The service registered under the interface, or null (also when no framework runs).
	 */
	public static <T> T getService(Class<T> iface) {
		IAndroidAppContext c = context;
		return c == null ? null : c.getService(iface);
	}

	/**
	 * Posts the task to the UI thread; it never runs inline.
	 */
	public static void runOnUIThread(Runnable task) {
		context.invokeLater(task);
	}
}
