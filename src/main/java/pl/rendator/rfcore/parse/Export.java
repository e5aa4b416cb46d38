/*
 * Parse record for one export job. It holds the requesting user, a from and to date range, an
 * attached data file with its format version, an item count and a lifecycle state. The state is
 * stored as an integer column and converted to and from ExportState by code. The downloaded flag
 * is a plain Java field kept beside the Parse-backed properties.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseUser;

import java.util.Date;

import pl.rendator.rfcore.cloud.ParseUtils;

@ParseClassName(Export.PARSE_CLASS_NAME)
public class Export extends BaseParseObject {
  public static final String PARSE_CLASS_NAME = "Export";

  /**
   * The state column stores these numeric codes, not the ordinal positions. Reordering the
   * constants therefore changes nothing, but changing a code changes how existing rows read back.
   */
  public enum ExportState {
    NEW(0),
    DONE(1),
    CANCELLED(2),
    ERROR(3);

    private final int code;

    /**
     * Scans values() for a matching code and falls back to ERROR when none matches. For example,
     * fromCode(2) gives CANCELLED and fromCode(9) gives ERROR.
     */
    public static ExportState fromCode(int code) {
      ExportState result = ERROR;
      for (ExportState state : values()) {
        if (state.code == code) {
          result = state;
          break;
        }
      }
      return result;
    }

    private ExportState(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }

  private final ParseProperty.UserProperty user =
      new ParseProperty.UserProperty(this, "user");
  private final ParseProperty.DateProperty dateFrom =
      new ParseProperty.DateProperty(this, "dateFrom");
  private final ParseProperty.DateProperty dateTo =
      new ParseProperty.DateProperty(this, "dateTo");
  private final ParseProperty.FileProperty data =
      new ParseProperty.FileProperty(this, "data");
  private final ParseProperty.IntegerProperty dataVersion =
      new ParseProperty.IntegerProperty(this, "dataVersion");
  private final ParseProperty.IntegerProperty count =
      new ParseProperty.IntegerProperty(this, "count");
  private final ParseProperty.IntegerProperty state =
      new ParseProperty.IntegerProperty(this, "state");

  /**
   * Held only on this Java object. Unlike the fields above it is not a ParseProperty, so
   * setDownloaded writes no Parse column.
   */
  private boolean downloaded;

  /**
   * Returns int, so the Integer held by the count property is unboxed here. dataVersion is read
   * the same way.
   */
  public int getCount() {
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

  public int getDataVersion() {
    return dataVersion.getValue();
  }

  public void setDataVersion(Integer value) {
    dataVersion.setValue(value);
  }

  public Date getDateFrom() {
    return dateFrom.getValue();
  }

  public void setDateFrom(Date date) {
    dateFrom.setValue(date);
  }

  public Date getDateTo() {
    return dateTo.getValue();
  }

  public void setDateTo(Date date) {
    dateTo.setValue(date);
  }

  public boolean isDownloaded() {
    return downloaded;
  }

  public void setDownloaded(boolean value) {
    downloaded = value;
  }

  /**
   * Reads the stored integer and maps it through fromCode, so an unrecognised code reads back as
   * ERROR.
   */
  public ExportState getState() {
    return ExportState.fromCode(state.getValue());
  }

  /**
   * Stores value.getCode(), so a null value throws before anything is written.
   */
  public void setState(ExportState value) {
    state.setValue(value.getCode());
  }

  public ParseUser getUser() {
    return user.getValue();
  }

  public void setUser(ParseUser value) {
    user.setValue(value);
  }

}
