/*
 * Adapts an Android Cursor to CursorGetter. Each call resolves the column name to its index and
 * hands the read to CursorValues. Reads apply to the cursor's current row, so the caller must
 * position the cursor first.
 */
package pl.rendator.rfcore.e.column;

import android.database.Cursor;

import pl.rendator.rfcore.cloud.CursorValues;

public class CursorReader implements CursorGetter{

    private final Cursor cursor;

    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * The lookup repeats on every call. For an unknown name getColumnIndex gives -1, which
     * CursorValues turns into null rather than a failed read.
     */
    private int columnIndex(String name) {
        return cursor.getColumnIndex(name);
    }

    @Override
    public Integer getInteger(String name) {
            int index = columnIndex(name);
            return CursorValues.readInteger(cursor, index);
    }

    @Override
    public Long getLong(String name) {
            int index = columnIndex(name);
            return CursorValues.readLong(cursor, index);
    }

    @Override
    public Double getDouble(String name) {
            int index = columnIndex(name);
            return CursorValues.readDouble(cursor, index);
    }

    @Override
    public String getString(String name) {
        int index = columnIndex(name);
        return CursorValues.readString(cursor, index);
    }

    @Override
    public Boolean getBoolean(String name) {
        int index = columnIndex(name);
        return CursorValues.readBoolean(cursor, index);
    }
}
