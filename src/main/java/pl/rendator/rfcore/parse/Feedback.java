/*
 * Write-only Parse record for user feedback. It puts the text, the sending user, a Device record,
 * a preparation time and a serialized telephony string, each under a fixed key.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName(Feedback.PARSE_CLASS_NAME)
public class Feedback extends ParseObject {
  public static final String PARSE_CLASS_NAME = "Feedback";

  /**
   * Skips null values, so passing null to any setter leaves a previously put value in place
   * instead of clearing it.
   */
  private <T> void putIfNotNull(String key, T value) {
    if (value != null) {
      put(key, value);
    }
  }

  public void setDevice(Device device) {
    putIfNotNull("device", device);
  }

  public void setPreparedAt(Date preparedAt) {
    putIfNotNull("preparedAt", preparedAt);
  }

  public void setTelephonyManager(String serializedTelephonyManager) {
    putIfNotNull("telephonyManager", serializedTelephonyManager);
  }

  public void setText(String text) {
    putIfNotNull("text", text);
  }

  public void setUser(ParseUser user) {
    putIfNotNull("user", user);
  }
}
