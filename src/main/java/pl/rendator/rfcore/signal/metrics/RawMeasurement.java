/*
 * Uses identity conversion, so getValue returns the stored raw value itself. The displayed and raw
 * values share one type, and isNullValue alone decides whether the value is missing.
 */
package pl.rendator.rfcore.signal.metrics;

public class RawMeasurement<TRaw> extends Measurement2<TRaw, TRaw> {
    public RawMeasurement(String name)
    {
        super(name);
    }

    public RawMeasurement(String name, String unit)
    {
        super(name, unit);
    }

    @Override
    protected TRaw convert(TRaw rawValue)
    {
        return rawValue;
    }
}
