package com.belrevex.mobile.core.microkernel.api;

/**
 * Service registry shared by the modules of a kernel.
 */
public interface IKernelContext {
	/**
	 * The instance registered under exactly this interface, or null.
	 */
	<T> T getService(Class<T> iface);

	<T> void registerService(Class<T> iface, T impl);

	/**
	 * Removes the entry only if this same instance is registered under the interface.
	 */
	<T> void unregisterService(Class<T> iface, T impl);

	/**
	 * Runs the task later on the UI thread, never inline.
	 */
	void invokeLater(Runnable task);
}
