/*
 * Stores a code as its raw value and shows the name recorded for that code, or the code itself
 * when no name is known. The code-to-name map is static and concurrent, so names recorded through
 * remember by any instance are shared by every instance. Empty or null codes count as missing.
 */
package pl.rendator.rfcore.signal.metrics;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class InternedText extends Measurement2<String, String>
{
    private static final ConcurrentMap<String, String> internedStrings = new ConcurrentHashMap<String, String>();

    public static String intern(String text)
    {
        if (text == null) return null;
        String interned = internedStrings.get(text);
        // An unknown code passes through unchanged, so a code with no recorded name displays as
        // itself.
        if (interned == null) return text;
        return interned;
    }

    @Override
    protected String convert(String rawValue) {
        return getInterned(rawValue);
    }

    /**
     * Blank pairs are not stored, but code always becomes the raw value.
     */
    public void remember(String code, String name)
    {
        if (!isBlank(code) && !isBlank(name)) {
            // putIfAbsent keeps the first name seen for a code, and a later, different name for
            // the same code is ignored.
            internedStrings.putIfAbsent(code, name);
        }
        setRawValue(code);
    }

    protected boolean isBlank(String value)
    {
        return value == null || value.isEmpty();
    }

    protected String getInterned(String value)
    {
        if (isMissing()) return null;
        return intern(value);
    }

    @Override
    protected boolean isNullValue(String rawValue)
    {
        return isBlank(rawValue);
    }

    public InternedText(String name)
    {
        super(name);
    }
}
