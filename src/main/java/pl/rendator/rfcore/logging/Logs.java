/*
 * Static logging facade whose error calls go through a shared Logger. That Logger starts as a
 * resolver object and swaps itself for the application's logger once one exists; messageOf turns
 * an exception into printable text.
 */
package pl.rendator.rfcore.logging;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.logging.di.LogcatLogger;

public class Logs {

	// Falls back to logcat until the application logger becomes available, then replaces itself with it
	private static Logger logger = new Logger() {

		private final Logger fallback = new LogcatLogger();

		// Runs on every call until it succeeds. It copies the logcat fallback's tag onto the
		// application logger before replacing the static field, so later calls bypass the resolver
		// entirely.
		private Logger resolve() {
			if(Util.instance == null) return fallback;
			final Logger instance = Util.instance.getLogger();
			if(instance == null) return fallback;
			instance.setTag(fallback.getTag());
			logger = instance;
			return instance;
		}

		@Override public String getTag() {
			return resolve().getTag();
		}

		@Override public void setTag(String tag) {
			resolve().setTag(tag);
		}

		@Override public void error(String tag, String message) {
			resolve().error(tag, message);
		}

		@Override public void error(String tag, String message, Throwable throwable) {
			resolve().error(tag, message, throwable);
		}

		@Override public void debug(String tag, String message) {
			resolve().debug(tag, message);
		}

	};

	public static String messageOf(Exception exception) {
		// A null exception and a null message both give the fixed placeholder text.
		return exception == null || exception.getMessage() == null ? "No exception message" : exception.getMessage();
	}

	public static void warn(String message) {
	}

	public static void error(String tag, String message) {
		logger.error(tag, message);
	}

	public static void error(String tag, String message, Throwable throwable) {
		logger.error(tag, message, throwable);
	}

	public static void debug(String tag, String message) {
	}

	public static void debug(String tag, String message, Throwable throwable) {
	}

	public static void info(String tag, String message) {
	}

	public static void info(String tag, String message, Throwable throwable) {
	}

}
