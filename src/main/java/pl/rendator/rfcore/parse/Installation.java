/*
 * Parse installation subclass that adds app fields on top of BaseParseInstallation: auto-save
 * time, linked Device, EULA version, language, SDK version, time zone and user. Reads and writes
 * of these fields mostly go through ParseUtils helpers, keyed by the constants below. The
 * lifecycle hooks pass pin and save preparation on to the linked Device. Save preparation first
 * drops any user that ParseUtils.hasValidUser rejects.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseUser;

import java.util.Date;

import pl.rendator.rfcore.cloud.ParseUtils;

@ParseClassName("_Installation")
public class Installation extends BaseParseInstallation {
  /**
   * The constant's name and its key differ. The auto-save date lives in the autoSave column, which
   * both getAutoSaveDate and setAutoSaveDate use.
   */
  public static final String LAST_EXPORT_FIELD = "autoSave";
  public static final String DEVICE_FIELD = "device";
  public static final String DEVICE_TOKEN_FIELD = "deviceToken";
  public static final String EULA_FIELD = "eulaVersion";
  public static final String DEVICE_ID = "deviceId";
  public static final String LANGUAGE_FIELD = "language";
  public static final String RF_SDK_FIELD = "rfSdkVersion";
  public static final String TIME_ZONE_FIELD = "timeZone";
  public static final String USER_FIELD = "user";
  public static final String SERIAL = "serial";

  public Date getAutoSaveDate() {
    return ParseUtils.getDateField(this, LAST_EXPORT_FIELD);
  }

  public Device getDevice() {
    return ParseUtils.getParseObjectField(this, DEVICE_FIELD, Device.class);
  }

  public String getDeviceId() {
    return ParseUtils.getStringField(this, DEVICE_ID);
  }

  @Override
  public String getDeviceToken() {
    return ParseUtils.getStringField(this, DEVICE_TOKEN_FIELD);
  }

  /**
   * Unlike most getters here, the EULA, language, SDK and time zone values are read with the plain
   * ParseObject accessors rather than ParseUtils.
   */
  public int getEulaVersion() {
    return getInt(EULA_FIELD);
  }

  public String getLanguage() {
    return getString(LANGUAGE_FIELD);
  }

  public String getRfSdkVersion() {
    return getString(RF_SDK_FIELD);
  }

  public String getSerial() {
    return ParseUtils.getStringField(this, SERIAL);
  }

  public String getTimeZone() {
    return getString(TIME_ZONE_FIELD);
  }

  public ParseUser getUser() {
    return ParseUtils.getUserField(this, USER_FIELD);
  }

  /**
   * Skips a missing Device and always returns true, as prepareForUnpin and processFromPin also do.
   */
  @Override
  public boolean prepareForPin() {
    Device device = getDevice();
    if (device != null) {
      device.prepareForPin();
    }

    return true;
  }

  /**
   * The user is cleared before the Device is prepared, and resaveCount is handed to the Device
   * unchanged. The method returns true in every case.
   */
  @Override
  public boolean prepareForSave(int resaveCount) {
    if (!ParseUtils.hasValidUser(getUser())) {
      setUser(null);
    }

    Device device = getDevice();
    if (device != null) {
      device.prepareForSave(resaveCount);
    }

    return true;
  }

  @Override
  public boolean prepareForUnpin() {
    return true;
  }

  @Override
  public boolean processFromPin() {
    Device device = getDevice();
    if (device != null) {
      device.processFromPin();
    }

    return true;
  }

  /**
   * Calls refresh on each entry of getProperties(). refreshToObject below walks the same list but
   * calls save on each entry instead.
   */
  @Override
  public void refreshFromObject() {
    for (ParseProperty property : getProperties()) {
      property.refresh();
    }
  }

  public void refreshToObject() {
    for (ParseProperty property : getProperties()) {
      property.save();
    }
  }

  public void setAutoSaveDate(Date lastExportDate) {
    ParseUtils.putField(this, LAST_EXPORT_FIELD, lastExportDate);
  }

  public void setDevice(Device device) {
    ParseUtils.putField(this, DEVICE_FIELD, device);
  }

  public void setEulaVersion(int eulaVersion) {
    ParseUtils.putField(this, EULA_FIELD, eulaVersion);
  }

  public void setLanguage(String language) {
    ParseUtils.putField(this, LANGUAGE_FIELD, language);
  }

  public void setRfSdkVersion(String rfSdkVersion) {
    ParseUtils.putField(this, RF_SDK_FIELD, rfSdkVersion);
  }

  public void setUser(ParseUser user) {
    ParseUtils.putField(this, USER_FIELD, user);
  }

}
