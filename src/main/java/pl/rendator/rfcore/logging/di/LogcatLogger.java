/*
 * Logger that writes to Android's Log at error and debug level, scoped as a Dagger singleton.
 */
package pl.rendator.rfcore.logging.di;

import android.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logger;

@Singleton
public class LogcatLogger implements Logger {

	/**
	 * Only stored and returned by getTag; the log methods use the tag argument they are given.
	 */
	private String tag = "";

	@Inject
	public LogcatLogger() {}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public void error(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}

	@Override
	public void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
