/*
 * A plain string reading with no unit, shown unchanged. Only null counts as missing.
 */
package pl.rendator.rfcore.signal.metrics;

public class TextMeasurement extends RawMeasurement<String> {

    public TextMeasurement(String name)
    {
        super(name);
    }
}
