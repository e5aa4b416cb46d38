/*
 * Converts a raw 0..31 integer into dBm as -113 + 2 × raw. Null or out-of-range values count as
 * missing and format as N/A.
 */
package pl.rendator.rfcore.signal.metrics;

public class Rssi extends Measurement2<Integer, Integer> {
    public Rssi(String name) {
        super(name, "dBm");
    }

    @Override
    protected Integer convert(Integer rawValue) {
        return getDbm(rawValue);
    }

    @Override
    protected boolean isNullValue(Integer rawValue)
    {
        return isOutOfRange(rawValue);
    }

    protected boolean isOutOfRange(Integer value)
    {
        return value == null || value < 0 || value > 31;
    }

    protected Integer getDbm(Integer value)
    {
        if (isMissing()) return null;
        // For example, 0 gives -113, 10 gives -93 and 30 gives -53.
        return -113 + (value * 2);
    }

    @Override
    public String formatValue()
    {
        if (isMissing())
            return "N/A";
        StringBuilder builder = new StringBuilder();
        // The top step 31, which would compute -51, is printed as the open bound '> -51'.
        if (getRawValue() == 31)
            builder.append("> -51");
        else
            builder.append(getValue());
        builder.append(" ").append(getUnit());
        return builder.toString();
    }
}
