/*
 * The column types are a fixed set of singletons, each pairing a SQL type name with code that
 * moves one typed value between a CursorGetter and a ValueSetter by column name. Column calls
 * readValue, writeValue and formatSafely. formatSafely wraps the type's formatValue so that any
 * exception becomes an empty string. The private constructor keeps the constants below as the only
 * instances. INTEGER, LONG and BOOLEAN all declare the SQL name "integer", so the name alone does
 * not tell them apart.
 */
package pl.rendator.rfcore.e.column;

// SQL column type name together with typed read and write accessors.
public abstract class ColumnType<T> {

    private final String name;

    /**
     * Reads through getInteger, so a NULL or unknown column yields null, which formats as an empty
     * string.
     */
    public static final ColumnType<Integer> INTEGER = new ColumnType<Integer>("integer") {
        @Override
        protected String formatValue(CursorGetter getter, String name) {
            Integer value = readRaw(getter, name);
            if(value == null) return "";
            return Integer.toString(value);
        }

        @Override
        public void writeValue(ValueSetter out, String name, Integer value) {
            out.putInteger(name, value);
        }

        @Override
        public Integer readValue(CursorGetter in, String name) {
            return readRaw(in, name);
        }

        public Integer readRaw(CursorGetter getter, String name) {
            return getter.getInteger(name);
        }
    };
    /**
     * Shares the SQL name of INTEGER but moves 64-bit values; a stored 5000000000 formats as
     * "5000000000", which would not fit an Integer.
     */
    public static final ColumnType<Long> LONG = new ColumnType<Long>("integer") {
        @Override
        protected String formatValue(CursorGetter getter, String name) {
            Long value = readRaw(getter, name);
            if(value == null) return "";
            return Long.toString(value);
        }

        @Override
        public void writeValue(ValueSetter out, String name, Long value) {
            out.putLong(name, value);
        }

        @Override
        public Long readValue(CursorGetter in, String name) {
            return readRaw(in, name);
        }

        public Long readRaw(CursorGetter getter, String name) {
            return getter.getLong(name);
        }
    };
    /**
     * Formatting uses Double.toString, so a stored 2 shows as "2.0".
     */
    public static final ColumnType<Double> REAL = new ColumnType<Double>("real") {
        @Override
        protected String formatValue(CursorGetter getter, String name) {
            Double value = readRaw(getter, name);
            if(value == null) return "";
            return Double.toString(value);
        }

        @Override
        public void writeValue(ValueSetter out, String name, Double value) {
            out.putDouble(name,value);
        }

        @Override
        public Double readValue(CursorGetter in, String name) {
            return readRaw(in, name);
        }

        public Double readRaw(CursorGetter getter, String name) {
            return getter.getDouble(name);
        }
    };
    /**
     * Formatting returns the raw string, so a NULL cell formats as null rather than as the empty
     * string the other types give.
     */
    public static final ColumnType<String> TEXT = new ColumnType<String>("text"){
        @Override
        protected String formatValue(CursorGetter getter, String name) {
            return readRaw(getter, name);
        }

        @Override
        public void writeValue(ValueSetter out, String name, String value) {
            out.putString(name, value);
        }

        @Override
        public String readValue(CursorGetter in, String name) {
            return readRaw(in, name);
        }

        public String readRaw(CursorGetter getter, String name) {
            return getter.getString(name);
        }
    };

    /**
     * Formatting shows the stored integer ("1", "0" or any other stored number) rather than true
     * or false, while readValue maps any nonzero value to true.
     */
    public static final ColumnType<Boolean> BOOLEAN = new ColumnType<Boolean>("integer") {
        @Override
        protected String formatValue(CursorGetter getter, String name) {
            Integer value = getter.getInteger(name);
            if(value == null) return "";
            return Integer.toString(value);
        }

        @Override
        public void writeValue(ValueSetter out, String name, Boolean value) {
            out.putBoolean(name, value);
        }

        @Override
        public Boolean readValue(CursorGetter in, String name) {
            return readRaw(in, name);
        }

        public Boolean readRaw(CursorGetter getter, String name) {
            return getter.getBoolean(name);
        }
    };

    private ColumnType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Implementations may throw; callers reach them through formatSafely.
     */
    protected abstract String formatValue(CursorGetter getter, String name);


    public abstract void writeValue(ValueSetter out, String name, T value);

    public abstract  T readValue(CursorGetter in, String name);

    /**
     * Any exception from the read, such as a cursor error, is swallowed here and turned into "",
     * so one bad cell does not stop the caller.
     */
    public String formatSafely(CursorGetter getter, String name) {
        try {
            return formatValue(getter, name);
        }catch(Exception ex) {
            return "";
        }
    }


}
