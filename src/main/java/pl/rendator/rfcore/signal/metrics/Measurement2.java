/*
 * Base for a named reading that keeps one raw value and derives a typed display value from it.
 * Subclasses supply convert and may narrow isNullValue. isMissing applies that test to the stored
 * value, and formatValue checks it before calling getValue, so formatting only converts values the
 * subclass accepts.
 */
package pl.rendator.rfcore.signal.metrics;

public abstract class Measurement2<TRaw, T> {
    private final String name;
    private TRaw rawValue;
    private final String unit;

    protected abstract T convert(TRaw rawValue);

    private String rawText()
    {
        return rawValue != null
                ? rawValue.toString()
                : "N/A";
    }

    public TRaw getRawValue()
    {
        return rawValue;
    }

    public T getValue() {
        return convert(rawValue);
    }

    protected boolean isNullValue(TRaw rawValue)
    {
        return rawValue == null;
    }

    /**
     * Setting does no validation and is final. Range checks happen only when isMissing is
     * evaluated at read time.
     */
    public final void setRawValue(TRaw rawValue) {
        this.rawValue = rawValue;
    }

    public boolean isMissing() {
        return isNullValue(this.rawValue);
    }

    public Measurement2(String name)
    {
        this(name, null);
    }

    public Measurement2(String name, String unit) {
        this.name = name;
        this.unit = unit;
        this.rawValue = null;
    }

    public String getUnit()
    {
        return unit;
    }

    public  String formatValue()
    {
        if (isMissing())
            return "N/A";
        String text = getValue().toString();
        if (unit == null)
            return text;
        // Value and unit are separated by one space.
        return String.format("%s %s", text, unit);
    }

    @Override
    public String toString()
    {
        // rawText tests only for null while formatValue uses isMissing. An out-of-range raw value
        // therefore shows its number beside N/A, for example 'name: 40 (N/A)' plus a newline.
        return name + ": " + rawText() + " ("  + formatValue() + ")\n";
    }
}
