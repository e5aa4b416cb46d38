/*
 * A value source that can be handed the measurement database to read from.
 */
package pl.rendator.rfcore.storage2;

import pl.rendator.rfcore.value.ValueSource;

public interface MeasurementSource<T> extends ValueSource<T>
{
	void attachDatabase(MeasurementDatabase database);
}
