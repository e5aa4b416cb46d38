/*
 * Describes one installed copy of an app on one handset as a Parse object. It holds the app name
 * and version, the installation id, the OS level and release, build and hardware strings, and
 * phone and SIM identifiers. Each value lives in a ParseProperty bound to this object under a
 * fixed column key, and each getter or setter forwards to that property's getValue or setValue.
 * The static equals compares two records field by field through ParseUtils.equalsNullSafe, so two
 * records can be compared by their content rather than by object identity.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import pl.rendator.rfcore.cloud.ParseUtils;

@ParseClassName(Device.PARSE_CLASS_NAME)
public class Device extends BaseParseObject {
  public static final String TAG = "Device";
  public static final String PARSE_CLASS_NAME = "Device";

  /**
   * Every field below is a final ParseProperty built from this object and a column key. The key
   * string, not the Java field name, decides which column the getter and setter touch, so editing
   * a key moves the data to a different column.
   */
  private final ParseProperty.StringProperty appName =
      new ParseProperty.StringProperty(this, "appName");
  private final ParseProperty.StringProperty appVersion =
      new ParseProperty.StringProperty(this, "appVersion");
  private final ParseProperty.StringProperty installationId =
      new ParseProperty.StringProperty(this, "installationId");
  /**
   * sdk and resaved use IntegerProperty and so hold boxed Integers. All the other properties here
   * hold strings.
   */
  private final ParseProperty.IntegerProperty sdk =
      new ParseProperty.IntegerProperty(this, "sdk");
  private final ParseProperty.StringProperty release =
      new ParseProperty.StringProperty(this, "release");
  private final ParseProperty.StringProperty device =
      new ParseProperty.StringProperty(this, "device");
  private final ParseProperty.StringProperty hardware =
      new ParseProperty.StringProperty(this, "hardware");
  private final ParseProperty.StringProperty radio =
      new ParseProperty.StringProperty(this, "radio");
  private final ParseProperty.StringProperty manufacturer =
      new ParseProperty.StringProperty(this, "manufacturer");
  private final ParseProperty.StringProperty model =
      new ParseProperty.StringProperty(this, "model");
  private final ParseProperty.StringProperty product =
      new ParseProperty.StringProperty(this, "product");
  private final ParseProperty.StringProperty serial =
      new ParseProperty.StringProperty(this, "serial");
  private final ParseProperty.StringProperty deviceId =
      new ParseProperty.StringProperty(this, "deviceId");
  private final ParseProperty.StringProperty androidId =
      new ParseProperty.StringProperty(this, "androidId");
  private final ParseProperty.StringProperty deviceSoftwareVersion =
      new ParseProperty.StringProperty(this, "deviceSoftwareVersion");
  private final ParseProperty.StringProperty subscriberId =
      new ParseProperty.StringProperty(this, "subscriberId");
  private final ParseProperty.StringProperty line1Number =
      new ParseProperty.StringProperty(this, "line1Number");
  private final ParseProperty.StringProperty simOperator =
      new ParseProperty.StringProperty(this, "simOperator");
  private final ParseProperty.StringProperty simSerialNumber =
      new ParseProperty.StringProperty(this, "simSerialNumber");
  private final ParseProperty.IntegerProperty resaved =
      new ParseProperty.IntegerProperty(this, "resaved");

  /**
   * Returns a new Device with no property set. It does nothing beyond calling the implicit public
   * constructor.
   */
  public static Device create() {
    return new Device();
  }

  /**
   * The annotation only silences an inspection about the final if-then-return pattern and has no
   * effect at run time.
   */
  @SuppressWarnings("RedundantIfStatement")
  public static boolean equals(Device device1, Device device2) {
    // A non-null Boolean from comparing the two references is the final answer. Only a null result
    // lets the field checks below run, and those checks call getters on both arguments.
    Boolean simpleResult = ParseUtils.equalsNullSafe(device1, device2);
    if (simpleResult != null) {
      return simpleResult;
    }
    // The checks have no side effects beyond reading, so their order only changes how many getters
    // run before a mismatch is found, never the result.
    if (!ParseUtils.equalsNullSafe(device1.getAppName(), device2.getAppName())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getAppVersion(), device2.getAppVersion())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getInstallationId(), device2.getInstallationId())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getSdk(), device2.getSdk())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getRelease(), device2.getRelease())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getDevice(), device2.getDevice())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getHardware(), device2.getHardware())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getRadio(), device2.getRadio())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getManufacturer(), device2.getManufacturer())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getModel(), device2.getModel())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getProduct(), device2.getProduct())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getDeviceId(), device2.getDeviceId())) {
      return false;
    }
    if (
        !ParseUtils.equalsNullSafe(
            device1.getDeviceSoftwareVersion(),
            device2.getDeviceSoftwareVersion()
        )
        ) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getSubscriberId(), device2.getSubscriberId())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getLine1Number(), device2.getLine1Number())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getSimOperator(), device2.getSimOperator())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getSimSerialNumber(), device2.getSimSerialNumber())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getDeviceId(), device2.getDeviceId())) {
      return false;
    }
    if (!ParseUtils.equalsNullSafe(device1.getAndroidId(), device2.getAndroidId())) {
      return false;
    }
    // Reached only when none of the checked pairs differed.
    return true;
  }

  public String getAndroidId() {
    return androidId.getValue();
  }

  public void setAndroidId(String value) {
    androidId.setValue(value);
  }

  public String getAppName() {
    return appName.getValue();
  }

  public void setAppName(String value) {
    appName.setValue(value);
  }

  public String getAppVersion() {
    return appVersion.getValue();
  }

  public void setAppVersion(String value) {
    appVersion.setValue(value);
  }

  public String getDevice() {
    return device.getValue();
  }

  public void setDevice(String value) {
    device.setValue(value);
  }

  public String getDeviceId() {
    return deviceId.getValue();
  }

  public void setDeviceId(String value) {
    deviceId.setValue(value);
  }

  public String getDeviceSoftwareVersion() {
    return deviceSoftwareVersion.getValue();
  }

  public void setDeviceSoftwareVersion(String value) {
    deviceSoftwareVersion.setValue(value);
  }

  public String getHardware() {
    return hardware.getValue();
  }

  public void setHardware(String value) {
    hardware.setValue(value);
  }

  public String getInstallationId() {
    return installationId.getValue();
  }

  public void setInstallationId(String value) {
    installationId.setValue(value);
  }

  public String getLine1Number() {
    return line1Number.getValue();
  }

  public void setLine1Number(String value) {
    line1Number.setValue(value);
  }

  public String getManufacturer() {
    return manufacturer.getValue();
  }

  public void setManufacturer(String value) {
    manufacturer.setValue(value);
  }

  public String getModel() {
    return model.getValue();
  }

  public void setModel(String value) {
    model.setValue(value);
  }

  public String getProduct() {
    return product.getValue();
  }

  public void setProduct(String value) {
    product.setValue(value);
  }

  public String getRadio() {
    return radio.getValue();
  }

  public void setRadio(String value) {
    radio.setValue(value);
  }

  public String getRelease() {
    return release.getValue();
  }

  public void setRelease(String value) {
    release.setValue(value);
  }

  /**
   * Returns a primitive int, so the Integer held by the property is unboxed here, while setResaved
   * accepts an Integer.
   */
  public int getResaved() {
    return resaved.getValue();
  }

  public void setResaved(Integer value) {
    resaved.setValue(value);
  }

  /**
   * Unlike getResaved, this passes the Integer through without unboxing.
   */
  public Integer getSdk() {
    return sdk.getValue();
  }

  public void setSdk(Integer value) {
    sdk.setValue(value);
  }

  public String getSerial() {
    return serial.getValue();
  }

  public void setSerial(String value) {
    this.serial.setValue(value);
  }

  public String getSimOperator() {
    return simOperator.getValue();
  }

  public void setSimOperator(String value) {
    simOperator.setValue(value);
  }

  public String getSimSerialNumber() {
    return simSerialNumber.getValue();
  }

  public void setSimSerialNumber(String value) {
    simSerialNumber.setValue(value);
  }

  public String getSubscriberId() {
    return subscriberId.getValue();
  }

  public void setSubscriberId(String value) {
    subscriberId.setValue(value);
  }

}
