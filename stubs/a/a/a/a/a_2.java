// Stand-in: a CSV writer under the name MeasurementExporter imports, handing on to opencsv.
package a.a.a.a;

import com.opencsv.CSVWriter;

import java.io.IOException;
import java.io.Writer;

public class a_2 {
    private final CSVWriter writer;

    public a_2(Writer out) {
        writer = new CSVWriter(out);
    }

    /** Writes one row. */
    public void a(String[] row) {
        writer.writeNext(row);
    }

    /** Flushes the rows written so far. */
    public void a() throws IOException {
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }
}
