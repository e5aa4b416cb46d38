/*
 * Treats one chosen default as absence. The constructor stores the default as the first raw value,
 * so a new instance reports missing. A raw value that is null or equal to the default also counts
 * as missing, and getValue then returns the default.
 */
package pl.rendator.rfcore.signal.metrics;

public class DefaultedMeasurement<TRaw> extends RawMeasurement<TRaw> {

    private final TRaw defaultValue;

    public DefaultedMeasurement(String name, String unit, TRaw defaultValue)
    {
        super(name, unit);
        this.defaultValue = defaultValue;
        super.setRawValue(defaultValue);
    }

    @Override
    protected TRaw convert(TRaw rawValue)
    {
        return isMissing()
                ? defaultValue
                : rawValue;
    }

    @Override
    protected boolean isNullValue(TRaw rawValue)
    {
        return rawValue == null || rawValue.equals(defaultValue);
    }
}
