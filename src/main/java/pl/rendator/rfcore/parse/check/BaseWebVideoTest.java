/*
 * Turns raw web page text into a list of video stream choices, each with a quality label and an
 * address, using three regular expressions set from outside. The parser first cuts the page into
 * one piece per stream with the stream pattern. It then reads the quality and the address from
 * each piece with the format and URL patterns. All three setters should be called before parsing,
 * since the inner parser reads the patterns straight from the outer test.
 */
package pl.rendator.rfcore.parse.check;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import pl.rendator.rfcore.logging.Logs;

/**
 * Base video test using regular expressions to parse the content from web site.
 */
public abstract class BaseWebVideoTest<IT extends BaseWebVideoTest.RegexVideoParser> extends BaseVideoTest<BaseWebVideoTest.RegexVideoParser> {

	private static final String TAG = "BaseWebVideoTest";

	/**
	 * Used in place of any pattern that fails to compile, so a bad expression gives a pattern that
	 * matches only its own literal text instead of throwing.
	 */
	private static final Pattern FALLBACK_PATTERN = Pattern.compile("_unknown_pattern_");
	
	private Pattern streamPattern;

	private Pattern formatPattern;

	private Pattern urlPattern;
	
	/**
	 * Catches only syntax errors, so a null pattern string still fails here.
	 */
	private Pattern compilePattern(String pattern)
	{
		try {
			return Pattern.compile(pattern);
		} catch (PatternSyntaxException e) {
			return FALLBACK_PATTERN;
		}
	}

	public void setFormatPattern(String formatPattern) {
		this.formatPattern = compilePattern(formatPattern);
	}

	public void setStreamPattern(String streamPattern) {
		this.streamPattern = compilePattern(streamPattern);
	}

	public void setUrlPatternPattern(String urlPattern) {
		this.urlPattern = compilePattern(urlPattern);
	}

	/**
	 * The loader that extracts stream entries, their quality and url with the configured patterns.
	 */
	public class RegexVideoParser<T> extends AdaptiveVideoLoader {
		
		protected RegexVideoParser(String contents) {
			super(contents);
		}
		
		/**
		 * Every match of the stream pattern adds one entry, taken from capture group 1 and passed
		 * through decodeStreamUrl; a page with no match gives an empty list.
		 */
		@Override
		protected List<String> splitAdaptiveInfo(String contents) {

			Matcher m = streamPattern.matcher(contents);
			List<String> rv = new ArrayList<String>();
			while (m.find()) {
				String value = decodeStreamUrl(m.group(1));
				rv.add(value);
			}
			return rv;
		}

		@Override
		protected AdaptiveInfo parseAdaptiveEntry(String contents) {
			
			Matcher m1 = formatPattern.matcher(contents);
			Matcher m2 = urlPattern.matcher(contents);
			// Both patterns must match somewhere in the piece, and each needs a capturing group
			// because group 1 is read.
			if (m1.find() && m2.find()) {
				// A captured "720" becomes the label "720p".
				String format = m1.group(1) + "p";
				String url = Uri.decode(m2.group(1));
				Logs.debug(TAG, "quality: " + format + ", url: " + url);
				return new AdaptiveInfo(format, url);
			}
			// Returning null marks a piece that lacks either value.
			return null;
		}

		/**
		 * Returns the captured text unchanged; subclasses can override it to decode stream pieces
		 * before they are parsed.
		 */
		protected String decodeStreamUrl(String url)
		{
			return url;
		}
	}
}
