/*
 * Holds the latest SignalReport as a live value, stores each report in an attached measurement
 * database, and uses the value's version as the stored row count, with -1 meaning no usable
 * database. getStatus exports every stored row through MeasurementExporter, wraps the file in a
 * Measurement, then deletes exported rows, stamps the export time in shared preferences and
 * recounts. shouldExport and hasEnoughData decide from that count and the last export time.
 */
package pl.rendator.rfcore.storage2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import pl.rendator.rfcore.Registry;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Measurement;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.rfcore.value.LiveValue;
import pl.rendator.rfcore.value.ValueSource;

public class MeasurementUploader extends LiveValue implements MeasurementSource {

  public static final String TAG = "h";

  private final MeasurementExporter exporter;
  private MeasurementDatabase sink;
  private long exportDate;

  public MeasurementUploader() {
    super(SignalReport.class);

    this.exporter = Util.instance.getMeasurementExporter();
    this.exportDate = 0;
  }

  public void loadExportDate(Context context) {
    // A missing key reads as 0, so a first run stamps the current time instead of leaving the date
    // at 0.
    exportDate = Util.instance.getSharedPreferences().getLong("exportDate", 0);
    if (exportDate == 0) {
      saveExportDate();
    }
  }

  private void saveExportDate() {
    exportDate = new Date().getTime();
    SharedPreferences.Editor editor = Util.instance.getSharedPreferences().edit();
    editor.putLong("exportDate", exportDate);
    editor.apply();
  }

  @Override
  public void attachDatabase(MeasurementDatabase sink) {
    this.sink = sink;
    if (sink == null) {
      // Without a database the count is unknown, so the version is set to -1.
      setVersion(-1);
    }
  }

  public void addSignal(SignalReport signal) {
    // The value is updated even with no database, so observers see the report though it is neither
    // stored nor counted.
    setValue(signal);
    if (sink == null) {
      return;
    }
    sink.insertMeasurement(signal);
    incrementVersion();
  }

  @Override
  public void update(Object value) throws ValueSource.ValueException {
    addSignal((SignalReport) value);
  }

  @Override
  public void clear() {
    SignalReport latest = pendingSignal();
    // Falls back to an empty report rather than null when no stored measurement is available.
    setValue(latest == null ? SignalReport.empty() : latest);
  }

  private SignalReport pendingSignal() {
    return (sink != null && sink.isOpen()) ? sink.getLatestMeasurement() : null;
  }

  @Override
  public void refresh() {
    setVersion((sink != null && sink.isOpen()) ? sink.countMeasurements() : -1);
  }

  @Override
  public int getStatus() {
    if (!exporter.isAvailable()) {
      return -1;
    }
    MeasurementExporter.ExportResult result = exporter.exportMeasurements(null, null);
    if (result == null || result.file == null) {
      return -1;
    }

    Registry info = Util.instance.getRemoteConfig().getState().getCheckRegistry();
    try {
      Measurement measurement = ParseUtils.createMeasurement();
      measurement.setData(new ParseUtils.FileAttachment(result.file, "signal.zip"));
      measurement.setDataVersion(result.version);
      measurement.setCount(result.count);

      measurement.add(info);
      // Deletion is keyed on the newest timestamp that went into the file, not on the current
      // time.
      int count = sink.deleteOlderThan(result.lastTime);
      Logs.info(TAG, "Deleted " + count + " rows");
      saveExportDate();
      refresh();
      // Returns the number of exported rows; every failure path returns -1.
      return result.count;
    } catch (ValueSource.ValueException ex) {
      Logs.error(TAG, Logs.messageOf(ex), ex);
      if (result.file != null && result.file.exists()) {
        result.file.delete();
      }
    } catch (Exception ex){
      Logs.error(TAG, Logs.messageOf(ex), ex);
    }

    return -1;
  }

  public long getExportDate() {
    return exportDate;
  }

  public boolean shouldExport() {
    // Example: 500 rows with the last export 5 hours ago gives a diff of 18,000,000 ms, at least
    // the 14,400,000 ms (4 hours) threshold, so true; 10 rows or fewer gives false and 1000 or
    // more gives true.
    if (getVersion() <= 10L) {
      return false;
    }
    if (getVersion() >= 1000L) {
      return true;
    }
    long diff = new Date().getTime() - getExportDate();
    return diff >= 14400000L;
  }

  public boolean hasEnoughData() {
    // Uses >= 10, so exactly 10 rows counts as enough data while shouldExport still returns false
    // for it.
    return getVersion() >= 10L;
  }
}
