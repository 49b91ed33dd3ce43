package com.belrevex.mobile.core.microkernel.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A module of the micro kernel. The kernel sets {@link #context}, calls
 * {@link #initServiceDependency()}, and starts the module once every required service is
 * registered.
 */
public abstract class AbstractModule<C extends IKernelContext> {

	protected C context;

	final List<Class<?>> requiredServices = new ArrayList<Class<?>>();

	protected void addRequiredService(Class<?> iface) {
		requiredServices.add(iface);
	}

	protected abstract void initServiceDependency();

	protected abstract void startService();

	protected abstract void stopService();
}
