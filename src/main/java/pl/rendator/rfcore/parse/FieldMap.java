/*
 * Accumulates named values in a map, and getFields returns that live map itself.
 */
package pl.rendator.rfcore.parse;

import java.util.HashMap;
import java.util.Map;

public class FieldMap {
  private final Map<String, Object> fields = new HashMap<>();

  public Map<String, Object> getFields() {
    return fields;
  }

  protected void putField(String key, Object value) {
    // A null value is dropped, so it never removes or overwrites an existing entry.
    if (value == null) {
      return;
    }
    fields.put(key, value);
  }
}
