/*
 * A named, typed table column that hands reads, writes and string formatting to its ColumnType,
 * passing its name as the key for cursor and value maps. describe yields a schema fragment built
 * from the name, the SQL type name and the suffix.
 */
package pl.rendator.rfcore.e.column;

public class Column<T> implements Field2<T> {

    private final String key;
    private final String suffix;
    private final ColumnType<T> type;
    private static final String TAG = "a";

    public Column(String name, ColumnType<T> type) {
        this(name, type, "");
    }

    public Column(String name, ColumnType<T> type, String suffix) {
        this.key = name;
        this.type = type;
        this.suffix = suffix;
    }

    @Override
    public String getName() {
        return key;
    }

    /**
     * Read column and return its string representation.
     * Returns empty string if formatting fails.
     *
     * @param fields Reader
     */
    public String readString(CursorGetter fields) {
        return getType().formatSafely(fields, getName());
    }

    public void writeValue(ValueSetter values , T value) {
            getType().writeValue(values, getName(), value);
    }

    public T readValue(CursorGetter fields){
            return getType().readValue(fields, getName());
    }

    public ColumnType<T> getType() {
        return type;
    }



    /**
     * For example, a column "ts" of type LONG with suffix "not null" gives "ts integer not null";
     * the two-argument constructor leaves the suffix empty, which leaves a trailing space.
     */
    public String describe() {
        return key + " " + type.getName() + " " + suffix;
    }


}
