/*
 * Parse report record for a stored map image, holding pixel width and height, a last-used date and
 * the image file. An installation id is also written straight to the object. Width and height read
 * back as UNKNOWN_VALUE (-1) when their property holds null. createFactory builds a ValueSource
 * through the base class's default factory for this class name.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import java.util.Date;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.value.ValueSource;

@ParseClassName(MapImage.PARSE_CLASS_NAME)
public class MapImage extends BaseParseReport {
  public static final String PARSE_CLASS_NAME = "MapImage";
  public static final int UNKNOWN_VALUE = -1;

  private final ParseProperty.IntegerProperty width =
      new ParseProperty.IntegerProperty(this, "width");
  private final ParseProperty.IntegerProperty height =
      new ParseProperty.IntegerProperty(this, "height");
  private final ParseProperty.DateProperty lastUsed =
      new ParseProperty.DateProperty(this, "lastUsed");
  private final ParseProperty.FileProperty image =
      new ParseProperty.FileProperty(this, "image");

  /**
   * Maps null to the default. A width that was never set therefore reads as -1, while a stored 640
   * reads as 640.
   */
  private int valueOrDefault(Integer value, int defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static ValueSource<MapImage> createFactory() {
    return createDefaultFactory(MapImage.class, PARSE_CLASS_NAME);
  }

  @Override
  public String getClassName() {
    return super.getClassName();
  }

  public int getHeight() {
    return valueOrDefault(height.getValue(), UNKNOWN_VALUE);
  }

  public ParseUtils.FileAttachment getImage() {
    return image.getValue();
  }

  public Date getLastUsed() {
    return lastUsed.getValue();
  }

  public int getWidth() {
    return valueOrDefault(width.getValue(), UNKNOWN_VALUE);
  }

  public void setHeight(int value) {
    height.setValue(value);
  }

  public void setImage(ParseUtils.FileAttachment value) {
    image.setValue(value);
  }

  /**
   * Written with put under installationId rather than through a ParseProperty like the other
   * fields.
   */
  public void setInstallationId(String value) {
    put("installationId", value);
  }

  public void setLastUsed(Date date) {
    lastUsed.setValue(date);
  }

  public void setWidth(int value) {
    width.setValue(value);
  }

}
