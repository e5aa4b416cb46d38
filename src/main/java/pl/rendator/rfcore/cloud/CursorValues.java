/*
 * Null-tolerant typed reads from an Android Cursor column. Each reader returns null when the
 * cursor is null, when the index is negative (getColumnIndex gives this for an unknown column) or
 * when the cell is SQL NULL, so callers get boxed nulls instead of defaults like 0.
 */
package pl.rendator.rfcore.cloud;

import android.database.Cursor;

public class CursorValues {
    public static Double readDouble(Cursor cursor, int index){
        if(cursor == null || index < 0 || cursor.isNull(index))  return null;
        return cursor.getDouble(index);
    }
    public static String readString(Cursor cursor, int index){
        if (cursor == null || index < 0 || cursor.isNull(index)) return null;
        return cursor.getString(index);
    }
    public static Integer readInteger(Cursor cursor, int index){
        if (cursor == null || index < 0 || cursor.isNull(index)) return null;
        return cursor.getInt(index);
    }
    public static Long readLong(Cursor cursor, int index){
        if (cursor == null || index < 0 || cursor.isNull(index)) return null;
        return cursor.getLong(index);
    }
    public static Boolean readBoolean(Cursor cursor, int index){
        if (cursor == null || index < 0 || cursor.isNull(index)) return null;
        // Any nonzero stored integer reads as true, so 2 gives true and 0 gives false.
        return cursor.getInt(index) != 0;
    }
}
