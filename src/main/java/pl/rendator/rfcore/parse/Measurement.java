/*
 * Parse report record for a batch of measurements, holding an attached data file with its format
 * version, a count, a preparation time and an orphaned flag. MeasurementFactory acts as the
 * ValueSource and MeasurementSource for these records. Once a MeasurementDatabase is attached,
 * getStatus walks the locally pinned entries of this class, saves each one through ParseUtils,
 * unpins those that saved and then calls refresh.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import java.util.Date;
import java.util.List;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.storage2.MeasurementDatabase;
import pl.rendator.rfcore.storage2.MeasurementSource;
import pl.rendator.rfcore.storage2.ParseEntityRequest;

@ParseClassName(Measurement.PARSE_CLASS_NAME)
public class Measurement extends BaseParseReport {
  /**
   * This string is both the backend class name and the key passed to findIds in getStatus, so
   * changing it changes which pinned entries are found.
   */
  public static final String PARSE_CLASS_NAME = "Measurment";
  public static final String TAG = "Measurement";

  private final ParseProperty.FileProperty data =
      new ParseProperty.FileProperty(this, "data");
  private final ParseProperty.IntegerProperty dataVersion =
      new ParseProperty.IntegerProperty(this, "dataVersion");
  private final ParseProperty.IntegerProperty count =
      new ParseProperty.IntegerProperty(this, "count");
  private final ParseProperty.DateProperty preparedAt =
      new ParseProperty.DateProperty(this, "preparedAt");
  private final ParseProperty.BooleanProperty orphaned =
      new ParseProperty.BooleanProperty(this, "orphaned");

  public static ValueSource<Measurement> createFactory() {
    return new MeasurementFactory();
  }

  public Integer getCount() {
    return count.getValue();
  }

  public void setCount(Integer value) {
    count.setValue(value);
  }

  public ParseUtils.FileAttachment getData() {
    return data.getValue();
  }

  public void setData(ParseUtils.FileAttachment value) {
    data.setValue(value);
  }

  public Integer getDataVersion() {
    return dataVersion.getValue();
  }

  public void setDataVersion(Integer value) {
    dataVersion.setValue(value);
  }

  public Date getPreparedAt() {
    return preparedAt.getValue();
  }

  public void setOrphaned(Boolean value) {
    orphaned.setValue(value);
  }

  /**
   * Also sets the sort date to the date's time in milliseconds. A null date is stored, but the
   * sort date is left as it was.
   */
  public void setPreparedAt(Date date) {
    preparedAt.setValue(date);

    if (date != null) {
      setSortDate(date.getTime());
    }
  }

  public static class MeasurementFactory
      extends ParseEntityRequest<Measurement>
      implements MeasurementSource<Measurement> {
    private MeasurementDatabase store;

    public MeasurementFactory() {
      super(Measurement.class, PARSE_CLASS_NAME);
    }

    private static boolean isPresent(MeasurementDatabase measurementDatabase) {
      return measurementDatabase != null;
    }

    /**
     * Attaching null resets the version to -1, while attaching a store leaves the version alone.
     */
    @Override
    public void attachDatabase(MeasurementDatabase store) {
      this.store = store;

      if (this.store == null) {
        setVersion(-1);
      }
    }

    // Saves the pinned measurements; returns how many were processed, or -1 if the store is unavailable
    @Override
    public int getStatus() {
      // Starts at -1 and becomes 0 only once a non-null id list is in hand. The early exits return
      // -1 directly.
      int status = -1;

      try {
        // Copied into a local variable so the whole pass works against one store, even if
        // attachDatabase replaces the field meanwhile.
        MeasurementDatabase currentStore = store;
        final boolean notAttached = !isPresent(currentStore);

        if (notAttached) {
          return -1;
        }

        List<Long> pinIds = currentStore.findIds(PARSE_CLASS_NAME);
        if (pinIds == null) {
          return -1;
        }

        status = 0;

        for (Long pinId : pinIds) {
          if (pinId != null) {
            if (!isPresent(currentStore)) {
              return -1;
            }

            Measurement object = ParseUtils.castTo(currentStore.findEntryById(pinId), Measurement.class);
            if (object != null) {
              // Entries whose processFromPin returns false are skipped and not counted.
              if (!object.processFromPin()) {
                continue;
              }

              try {
                // Only a successful save unpins the entry, but status is incremented after the
                // call either way. For pinned ids 5 and 9 that both load and save, status ends at
                // 2.
                if (ParseUtils.saveObject(object)) {
                  ParseUtils.unpinObject(object);
                }

                status++;
              }
              catch (Exception e) {
                Logs.debug(TAG, "Save Measurement failed with unexpected exception", e);
                break;
              }
            }
            else {
              Logs.debug(TAG, "Corrupted pinned object Measurement at pinId " + pinId);
            }
          }
          else {
            Logs.debug(TAG, "Corrupted pinned object Measurement with null pinId");
          }
        }

        refresh();
      }
      catch (NullPointerException e) {
        Logs.error(TAG, Logs.messageOf(e), e);

        status = -1;
      }

      return status;
    }
  }

}
