/*
 * Formats its raw Long with the shared DateTimeFormats.dateTimeFormat instead of printing the
 * number. It has no unit, and a null value yields N/A.
 */
package pl.rendator.rfcore.signal.metrics;

import pl.rendator.rfcore.DateTimeFormats;

public class Counter extends RawMeasurement<Long> {
    public Counter(String name)
    {
        super(name, null);
    }

    @Override
    public String formatValue()
    {
        if (isMissing())
            return "N/A";
        return DateTimeFormats.dateTimeFormat.format(getRawValue());

    }
}
