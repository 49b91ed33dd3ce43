package com.belrevex.mobile.core.microkernel.api;

import com.belrevex.mobile.core.log.api.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers modules and starts each once its required services are there; stops them in reverse
 * start order.
 */
public abstract class AbstractMicroKernel<C extends IKernelContext, M extends AbstractModule<C>> {

	private static final Trace LOG = Trace.register(AbstractMicroKernel.class);

	private final List<M> modules = new ArrayList<M>();
	private final List<M> started = new ArrayList<M>();
	private boolean running;
	private boolean starting;

	protected abstract C getContext();

	protected abstract void initModules();

	protected void registerModule(M module) {
		modules.add(module);
	}

	public synchronized void start() {
		if (running) {
			return;
		}
		C ctx = getContext();
		KUtils.bind(ctx);
		initModules();
		for (M module : modules) {
			module.context = ctx;
			module.initServiceDependency();
		}
		running = true;
		startReadyModules();
		for (M module : modules) {
			if (!started.contains(module)) {
				LOG.warn("Module not started, required services missing: " + module.getClass().getName(), null);
			}
		}
	}

	public synchronized void stop() {
		if (!running) {
			return;
		}
		running = false;
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).stopService();
		}
		started.clear();
		modules.clear();
		KUtils.bind(null);
	}

	/**
	 * Starts, in registration order, every waiting module whose services are all registered. A
	 * registration made by a starting module is picked up by the running pass.
	 */
	synchronized void startReadyModules() {
		if (!running || starting) {
			return;
		}
		starting = true;
		try {
			boolean progress = true;
			while (progress) {
				progress = false;
				for (M module : modules) {
					if (!started.contains(module) && isReady(module)) {
						started.add(module);
						module.startService();
						progress = true;
					}
				}
			}
		} finally {
			starting = false;
		}
	}

	private boolean isReady(M module) {
		for (Class<?> iface : module.requiredServices) {
			if (getContext().getService(iface) == null) {
				return false;
			}
		}
		return true;
	}

	protected abstract class AbstractContext implements IKernelContext {

		private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

		protected AbstractContext() {
		}

		@Override
		public <T> T getService(Class<T> iface) {
			return iface.cast(services.get(iface));
		}

		@Override
		public <T> void registerService(Class<T> iface, T impl) {
			services.put(iface, impl);
			startReadyModules();
		}

		@Override
		public <T> void unregisterService(Class<T> iface, T impl) {
			services.remove(iface, impl);
		}
	}
}
