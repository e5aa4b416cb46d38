/*
 * Streams stored measurements into a gzip-compressed CSV temp file in the app's files directory
 * and reports what was written. exportMeasurements opens the file, writes a header from the
 * database's column names, then one row per non-null pair from the measurement iterator, tracking
 * the largest timestamp seen. Any failure deletes the file and yields null, and ExportResult
 * carries the file, a fixed version, the row count and the newest timestamp.
 */
package pl.rendator.rfcore.storage2;

import android.content.Context;
import android.util.Pair;

import com.opencsv.CSVWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.inject.Inject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.e.cursor.CloseableIterator;

public class MeasurementExporter {

  public static final String TAG = "j";

  private final File filesDir;
  private final MeasurementDatabase dataSource;

  @Inject
  public MeasurementExporter(Context context, MeasurementDatabase dataSource) {
    this.dataSource = dataSource;
    this.filesDir = context.getFilesDir();
  }

  public ExportResult exportMeasurements(Date startDate, Date endDate) {
    File file;
    GZIPOutputStream stream;
    try {
      file = File.createTempFile("measurement", ".zip", filesDir);
      FileOutputStream fileStream = new FileOutputStream(file);
      stream = new GZIPOutputStream(new BufferedOutputStream(fileStream));
    } catch (IOException e) {
      Logs.error(TAG, "Cannot create export file ", e);
      // Callers must treat null as failure; no iterator has been opened yet at this point.
      return null;
    }

    // Stays -1 as lastTime when no row is written, for example when the range is empty.
    long lastTimeExported = -1;
    int exportedCount = 0;

    CSVWriter writer = new CSVWriter(new OutputStreamWriter(stream));

    CloseableIterator iterator = dataSource.observeMeasurements(startDate, endDate);

    try {
      writer.writeNext(dataSource.getColumnNames());
      while (iterator.hasNext()) {
        // Each pair holds the row's timestamp as a Long in first and its CSV cells as a String[]
        // in second.
        Pair data = (Pair) iterator.next();
        if (data == null) {
          continue;
        }

        writer.writeNext((String[]) data.second);
        if ((Long) data.first > lastTimeExported) {
          lastTimeExported = (Long) data.first;
        }
        ++exportedCount;
      }
      writer.flush();
      // Closing the writer also closes the gzip stream, which writes the gzip trailer; the file is
      // only complete after this.
      writer.close();
    } catch (Exception ex) {
      Logs.error(TAG, "Error exporting", ex);
      try {
        stream.close();
      } catch (IOException ignored) {
      }
      file.delete();
      return null;
    } finally {
      // Runs on success and failure alike so the database cursor is released.
      if (iterator != null) {
        iterator.close();
      }
    }

    return new ExportResult(file, 21, exportedCount, lastTimeExported);
  }

  public boolean isAvailable() {
    return dataSource.isOpen() && filesDir != null;
  }

  public static class ExportResult {
    public final File file;
    public final int version;
    public final int count;
    public final long lastTime;

    public ExportResult(File file, int version, int count, long lastTime) {
      this.file = file;
      this.version = version;
      this.count = count;
      this.lastTime = lastTime;
    }
  }
}
