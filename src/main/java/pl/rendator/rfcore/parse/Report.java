/*
 * Parse report record for a network problem filed by a user, holding a category, a place, an
 * address, free-text info and a phone number. Category and place are stored as integer codes and
 * mapped to the Category and Place enums. Each enum constant also carries an Android string
 * resource id for its label. createFactory builds a ValueSource through the base class's default
 * factory.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import pl.rendator.R;
import pl.rendator.rfcore.value.ValueSource;

@ParseClassName(Report.PARSE_CLASS_NAME)
public class Report extends BaseReport {

  public static final String PARSE_CLASS_NAME = "Report";

  /**
   * Each constant's code is fixed and differs from its declaration position, and no constant uses
   * 1. The code is the value that gets stored.
   */
  public enum Category {
    DROPPED_CALL(3, R.string.report_category_dropped_call),
    BLOCKED_OUTGOING_CALL(4, R.string.report_category_blocked_outgoing_call),
    SLOW_DATA_TRANSFER(0, R.string.report_category_slow_data_transfer),
    POOR_VOICE_QUALITY(2, R.string.report_category_poor_voice_quality),
    WEAK_SIGNAL(7, R.string.report_category_weak_signal),
    NO_SERVICE(5, R.string.report_category_no_service),
    OTHER(6, R.string.report_category_other);

    private final int code;
    private final int labelRes;

    /**
     * Scans values() for the code and falls back to OTHER. For example, fromCode(4) gives
     * BLOCKED_OUTGOING_CALL and fromCode(1) gives OTHER.
     */
    public static Category fromCode(int code) {
      Category result = OTHER;
      for (Category category : values()) {
        if (category.code == code) {
          result = category;
          break;
        }
      }
      return result;
    }

    private Category(int code, int labelRes) {
      this.code = code;
      this.labelRes = labelRes;
    }

    public int getCode() {
      return code;
    }
  }

  /**
   * Uses codes 0, 1, 4 and 5. As with Category, an unmatched code such as 2 reads back as OTHER.
   */
  public enum Place {
    OUTDOOR(0, R.string.report_place_outdoors),
    INDOOR(1, R.string.report_place_indoors),
    CAR(4, R.string.report_place_car),
    OTHER(5, R.string.report_place_other);

    private final int code;
    private final int labelRes;

    public static Place fromCode(int code) {
      Place result = OTHER;
      for (Place place : values()) {
        if (place.code == code) {
          result = place;
          break;
        }
      }
      return result;
    }

    private Place(int code, int labelRes) {
      this.code = code;
      this.labelRes = labelRes;
    }

    public int getCode() {
      return code;
    }
  }

  private final ParseProperty.IntegerProperty category =
      new ParseProperty.IntegerProperty(this, "category");
  private final ParseProperty.IntegerProperty place =
      new ParseProperty.IntegerProperty(this, "place");
  private final ParseProperty.StringProperty address =
      new ParseProperty.StringProperty(this, "address");
  private final ParseProperty.StringProperty info =
      new ParseProperty.StringProperty(this, "info");
  private final ParseProperty.StringProperty line1Number =
      new ParseProperty.StringProperty(this, "line1Number");

  public static ValueSource<Report> createFactory() {
    return createDefaultFactory(Report.class, PARSE_CLASS_NAME);
  }

  public String getAddress() {
    return address.getValue();
  }

  public void setAddress(String value) {
    address.setValue(value);
  }

  /**
   * Unboxes the stored Integer to int before mapping it through fromCode.
   */
  public Category getCategory() {
    return Category.fromCode(category.getValue());
  }

  /**
   * Stores the enum's code, so a null value throws on getCode before anything is written. setPlace
   * behaves the same way.
   */
  public void setCategory(Category value) {
    category.setValue(value.getCode());
  }

  /**
   * Only delegates to the superclass and changes no behaviour.
   */
  @Override
  public String getClassName() {
    return super.getClassName();
  }

  public String getInfo() {
    return info.getValue();
  }

  public void setInfo(String value) {
    info.setValue(value);
  }

  public String getLine1Number() {
    return line1Number.getValue();
  }

  public void setLine1Number(String value) {
    line1Number.setValue(value);
  }

  /**
   * Like getCategory, this unboxes the stored code and maps any code it does not recognise to
   * OTHER.
   */
  public Place getPlace() {
    return Place.fromCode(place.getValue());
  }

  public void setPlace(Place value) {
    place.setValue(value.getCode());
  }

}
