/*
 * Keeps an integer dBm reading unchanged and treats any value outside -140..-44 inclusive, or
 * null, as missing, so it formats as N/A.
 */
package pl.rendator.rfcore.signal.metrics;

public class RsrpLevel extends RawMeasurement<Integer> {

    public RsrpLevel(String name)
    {
        super(name, "dBm");
    }

    protected boolean isOutOfRange(Integer value)
    {
        return value == null || value < -140 || value > -44;
    }

    @Override
    protected boolean isNullValue(Integer rawValue)
    {
        return isOutOfRange(rawValue);
    }
}
