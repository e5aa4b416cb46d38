/*
 * Sink for typed values keyed by column name, filled by ColumnType.writeValue; ContentValuesWriter
 * is one implementation.
 */
package pl.rendator.rfcore.e.column;

public interface ValueSetter {
    void putBoolean(String name, Boolean value);

    void putDouble(String name, Double value);

    void putInteger(String name, Integer value);

    void putLong(String name, Long value);

    void putString(String name, String value);
}
