/*
 * Logging contract: a settable tag, plus error and debug calls that each take their own tag.
 */
package pl.rendator.rfcore.logging;

public interface Logger {

	String getTag();
	void setTag(String tag);
	void error(String tag, String message);
	void error(String tag, String message, Throwable throwable);
	void debug(String tag, String message);

}
