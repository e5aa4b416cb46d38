/*
 * Reads values by key from a map that may be null; a missing key, a null map or a type mismatch
 * gives null instead of an exception.
 */
package pl.rendator.rfcore.parse;

import java.util.Map;

public class ValueReader {
  private final Map<String, Object> values;

  public ValueReader(Map<String, Object> values) {
    this.values = values;
  }

  protected Object getRawValue(String key) {
    return values == null ? null : values.get(key);
  }

  protected <T> T getValue(String key, Class<T> clazz) {
    Object value = getRawValue(key);
    if (value == null) {
      return null;
    }
    // isAssignableFrom accepts subtypes, so an Integer value read as Number is returned.
    if (!clazz.isAssignableFrom(value.getClass())) {
      return null;
    }
    return clazz.cast(value);
  }

  protected String getString(String key) {
    Object value = getRawValue(key);
    return value == null ? null : value.toString();
  }

  protected boolean hasKey(String key) {
    return values == null ? false : values.containsKey(key);
  }
}
