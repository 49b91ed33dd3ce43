package com.belrevex.mobile.core.microkernel.api;

/**
 * Static access to the running kernel's context.
 */
public final class KUtils {

	private static volatile IKernelContext context;

	private KUtils() {
	}

	static void bind(IKernelContext ctx) {
		context = ctx;
	}

	/**
	 * Posts the task to the UI thread; it never runs inline.
	 */
	public static void runOnUIThread(Runnable task) {
		context.invokeLater(task);
	}
}
