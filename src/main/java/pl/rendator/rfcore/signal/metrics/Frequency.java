/*
 * Converts a non-negative Long raw reading to a Double by dividing it by 125000.0, and shows it
 * with the unit the caller passes in. Negative or null raw values count as missing.
 */
package pl.rendator.rfcore.signal.metrics;

public class Frequency extends Measurement2<Long, Double> {
    public Frequency(String name, String unit) {
        super(name, unit);
    }

    @Override
    protected Double convert(Long rawValue) {
        return getFrequency(rawValue);
    }

    @Override
    protected boolean isNullValue(Long rawValue)
    {
        return isOutOfRange(rawValue);
    }

    protected boolean isOutOfRange(Long value)
    {
        return value == null || value < 0;
    }

    protected Double getFrequency(Long value)
    {
        if (isMissing()) return null;
        // For example, 250000000 becomes 2000.0.
        return value/125000.0;
    }
}
