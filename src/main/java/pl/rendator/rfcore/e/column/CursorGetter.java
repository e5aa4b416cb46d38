/*
 * Reads a nullable typed value by column name; CursorReader implements it over an Android Cursor.
 */
package pl.rendator.rfcore.e.column;

public interface CursorGetter {
    Integer getInteger(String name);

    Long getLong(String name);

    Double getDouble(String name);

    String getString(String name);

    Boolean getBoolean(String name);
}
