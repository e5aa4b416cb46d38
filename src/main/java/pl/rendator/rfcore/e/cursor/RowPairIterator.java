/*
 * Turns each cursor row into a pair of the row id and the string forms of the given columns, kept
 * in the order the columns were passed. If reading a row throws, the error is logged and the row
 * comes back as null, so callers of next must handle null.
 */
package pl.rendator.rfcore.e.cursor;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import pl.rendator.rfcore.storage2.MeasurementDatabase;
import pl.rendator.rfcore.e.column.CursorReader;
import pl.rendator.rfcore.e.column.SignalColumn;
import pl.rendator.rfcore.logging.Logs;

// Reads each row as its row id paired with the given columns formatted as strings.
public class RowPairIterator extends CursorIterator<Pair<Long, String[]>> {

    private final SignalColumn<?>[] fields;

    public RowPairIterator(Cursor cursor, SignalColumn<?>[] fields) {
        super(cursor);
        this.fields = fields;
    }

    @Override
    protected Pair<Long, String[]> readRow(Cursor cursor) {
        return readPair(cursor);
    }

    protected Pair<Long, String[]> readPair(Cursor cursor) {
        List<String> values = new ArrayList<>();
        // A new reader wraps the cursor for each row; it reads whatever row the cursor is on now.
        CursorReader fields = new CursorReader(cursor);
        try {
            for (SignalColumn<?> val : this.fields) {

                values.add(val.readString(fields));
            }
            // The row id is read after the field values, from the SignalColumn.rowId column of the
            // same row.
            Long rowId = SignalColumn.rowId.readValue(fields);
            // The array length equals the number of fields; three columns give a three-element
            // String[].
            return new Pair<>(rowId, values.toArray(new String[values.size()]));
        } catch (Exception ex) {
            Logs.error(MeasurementDatabase.TAG, "Error reading from database", ex);
            return null;
        }

    }
}
