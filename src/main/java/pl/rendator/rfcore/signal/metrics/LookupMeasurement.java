/*
 * Displays an integer code through a code-to-label table supplied by the caller. Only codes
 * present in the table count as present. A null value, a null table or an unknown code makes
 * isMissing true, so formatValue shows N/A rather than the number.
 */
package pl.rendator.rfcore.signal.metrics;

import android.util.SparseArray;

public class LookupMeasurement extends RawMeasurement {

    private final SparseArray<String> labels;

    public LookupMeasurement(String name, SparseArray<String> labels)
    {
        super(name, null);
        this.labels = labels;
    }

    private String labelFor(int value)
    {
        if (labels == null)
            return Integer.toString(value);
        String label = labels.get(value);
        return label == null
                ? Integer.toString(value)
                : label;
    }

    protected boolean isUnmapped(Integer value)
    {
        return value == null || labels == null || labels.get(value) == null;
    }

    @Override
    protected boolean isNullValue(Object rawValue)
    {
        // The cast requires raw values to be Integer; a value of another type throws
        // ClassCastException here.
        return isUnmapped((Integer)rawValue);
    }

    @Override
    public String formatValue()
    {
        if (isMissing())
            return "N/A";
        return labelFor((Integer)getRawValue());
    }
}
