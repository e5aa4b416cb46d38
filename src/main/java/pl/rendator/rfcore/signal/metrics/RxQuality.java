/*
 * Reads a 0..7 quality class and reports it as a percentage. getValue picks one representative
 * rate per class, while formatValue prints the class's range bound instead. Null or out-of-range
 * classes are missing and format as N/A.
 */
package pl.rendator.rfcore.signal.metrics;

public class RxQuality extends Measurement2<Integer, Double>
{
    public RxQuality(String name)
    {
        super(name, "%");
    }

    @Override
    protected Double convert(Integer rawValue) {
        return getErrorRate(rawValue);
    }

    @Override
    protected boolean isNullValue(Integer rawValue) {
        return isOutOfRange(rawValue);
    }

    protected boolean isOutOfRange(Integer value)
    {
        return value == null || value < 0 || value > 7;
    }

    protected Double getErrorRate(Integer value)
    {
        if (isMissing()) return null;
        // Each class roughly doubles the previous rate. Through getValue, null and values outside
        // 0..7 are excluded by isMissing first, so the unboxing switch never sees null and the
        // default branch covers only class 7.
        switch (value)
        {
            case 0:
                return 0.14;
            case 1:
                return 0.28;
            case 2:
                return 0.57;
            case 3:
                return 1.13;
            case 4:
                return 2.26;
            case 5:
                return 4.53;
            case 6:
                return 9.05;
            default:
                return 18.1;
        }
    }

    @Override
    public String formatValue()
    {
        if (isMissing())
            return "N/A";
        StringBuilder builder = new StringBuilder();
        String value;
        // Each label is the upper limit of its class, and the representative rate from
        // getErrorRate lies below it. Class 3, rate 1.13, prints '< 1.6 %', and class 7 prints '>=
        // 12.8 %'.
        switch (getRawValue())
        {
            case 0:
                value = "< 0.2";
                break;
            case 1:
                value = "< 0.4";
                break;
            case 2:
                value = "< 0.8";
                break;
            case 3:
                value = "< 1.6";
                break;
            case 4:
                value = "< 3.2";
                break;
            case 5:
                value = "< 6.4";
                break;
            case 6:
                value = "< 12.8";
                break;
            default:
                value = ">= 12.8";
                break;
        }
        builder.append(value).append(" ").append(getUnit());
        return builder.toString();
    }
}
