/*
 * Dagger factory with one lazily built shared instance held in the holder class. Each get()
 * returns a new LogcatLogger, and DaggerLoggerComponent adds the caching.
 */
package pl.rendator.rfcore.logging.di;

import dagger.internal.Factory;

/**
 * A factory class that provides an instance of {@link LogcatLogger}.
 */
public final class LoggerFactory implements Factory<LogcatLogger> {

	public static LoggerFactory getInstance() {
		return LoggerFactoryHolder.INSTANCE;
	}

	public static LogcatLogger createLogger() {
			return new LogcatLogger();
	}

	public LogcatLogger provideLogger() {
		return createLogger();
	}

	@Override
	public LogcatLogger get() {
		return provideLogger();
	}

	private static final class LoggerFactoryHolder {
		/**
		 * Created when getInstance first touches the holder class.
		 */
		private static final LoggerFactory INSTANCE = new LoggerFactory();
	}
}
