package com.belrevex.mobile.core.log.spi;

public interface ILoggerFactory {

	Log createLogger(String name);

	/**
	 * Holds the factory that {@link com.belrevex.mobile.core.log.api.Trace} uses; a
	 * DummyLoggerFactory until one is set.
	 */
	class DefaultFactory {

		private static volatile ILoggerFactory factory = new DummyLoggerFactory();

		public static void setLoggerFactory(ILoggerFactory f) {
			factory = f;
		}

		public static ILoggerFactory getLoggerFactory() {
			return factory;
		}
	}
}
