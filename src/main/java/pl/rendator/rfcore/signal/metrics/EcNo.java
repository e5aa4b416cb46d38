/*
 * Turns a raw integer reading in the inclusive range -34..0 into dB and shows it with a dB unit. A
 * null or out-of-range value counts as missing and formats as N/A.
 */
package pl.rendator.rfcore.signal.metrics;

public class EcNo extends Measurement2<Integer, Double> {

    public EcNo(String name)
    {
        super(name, "dB");
    }

    @Override
    protected Double convert(Integer rawValue) {
        return getDbValue(rawValue);
    }

    @Override
    protected boolean isNullValue(Integer rawValue)
    {
        return isOutOfRange(rawValue);
    }

    protected boolean isOutOfRange(Integer value)
    {
        return value == null || value < -34 || value > 0;
    }

    protected Double getDbValue(Integer value)
    {
        if (isMissing()) return null;
        // Double.valueOf makes the division floating point so halves survive. Raw -20 gives
        // -(19)/2 = -9.5, and raw 0 gives -19.5.
        return -(Double.valueOf(value) + 39) / 2;
    }

    @Override
    public String formatValue()
    {
        if (isMissing())
            return "N/A";
        StringBuilder builder = new StringBuilder();
        // Raw -34 would compute -2.5, but it is printed as the bound '>= -3' instead of a number.
        if (getRawValue() == -34)
            builder.append(">= -3");
        else
            builder.append(getValue());
        builder.append(" ").append(getUnit());
        return builder.toString();
    }
}
