/*
 * ValueSetter that puts each typed value into the wrapped Android ContentValues under the column
 * name, so ColumnType.writeValue can fill a map for an insert or update. getValues returns that
 * same map object.
 */
package pl.rendator.rfcore.e.column;

import android.content.ContentValues;

public class ContentValuesWriter implements ValueSetter {

    private final ContentValues values;

    public ContentValuesWriter(ContentValues values) {
        this.values = values;
    }

    public ContentValues getValues() {
        return values;
    }

    @Override
    public void putBoolean(String name, Boolean value) {
            // A null value is passed to put as it is, so the key is recorded with a null value.
            values.put(name, value);
    }

    @Override
    public void putDouble(String name, Double value) {
        values.put(name, value);
    }

    @Override
    public void putInteger(String name, Integer value) {
            values.put(name, value);
    }

    @Override
    public void putLong(String name, Long value) {
            values.put(name, value);
    }

    @Override
    public void putString(String name, String value) {
            values.put(name, value);
    }
}
