/*
 * Abstract Logger base that forwards every call to a wrapped Logger, so subclasses can override
 * only some methods. With a null delegate every call does nothing and getTag returns an empty
 * string.
 */
package pl.rendator.rfcore.logging;

public abstract class DelegatingLogger implements Logger {

	private final Logger delegate;

	public DelegatingLogger(Logger delegate) {
		this.delegate = delegate;
	}

	@Override public String getTag() {
		return delegate != null ? delegate.getTag() : "";
	}

	@Override public void setTag(String tag) {
		if(delegate != null) {
			delegate.setTag(tag);
		}
	}

	@Override public void error(String tag, String message) {
		if(delegate != null) {
			delegate.error(tag, message);
		}
	}

	@Override public void error(String tag, String message, Throwable throwable) {
		if(delegate != null) {
			delegate.error(tag, message, throwable);
		}
	}

	@Override public void debug(String tag, String message) {
		if(delegate != null) {
			delegate.debug(tag, message);
		}
	}
}
