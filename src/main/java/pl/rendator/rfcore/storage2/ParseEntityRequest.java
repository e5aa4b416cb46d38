/*
 * Live value for one Parse class whose objects are pinned locally, with the version tracking how
 * many are pinned. save sets the value and bumps the version only if pinning succeeds, clear
 * restores the pinned object, refresh recounts, and getStatus saves all pinned objects of the
 * class and recounts.
 */
package pl.rendator.rfcore.storage2;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Pinnable;
import pl.rendator.rfcore.value.LiveValue;
import pl.rendator.rfcore.value.ValueSource;

public class ParseEntityRequest<T extends Pinnable> extends LiveValue<T> {

  public static final String TAG = "g";

  private final String parseClassName;

  public ParseEntityRequest(Class<T> type, String className) {
    super(type);
    this.parseClassName = className;
  }

  public void save(T value) {
    Pinnable oldValue = (Pinnable) getValue();
    // The value changes even when pinning fails below; only the version depends on the pin.
    super.setValue(value);

    if (!ParseUtils.pinObject(value)) {
      return;
    }

    incrementVersion();
  }

  @Override
  public void update(T value) throws ValueSource.ValueException {
    save(value);
  }

  @Override
  public void clear() {
    T pinned = ParseUtils.getPinnedByKey(getParseClassName(), getType());
    // With nothing pinned there is nothing to restore.
    if (pinned != null) {
      save(pinned);
    }
  }

  @Override
  public void refresh() {
    int count = ParseUtils.countPinned(getParseClassName());
    // A -1 from countPinned is passed on as -1, the unknown-count version.
    setVersion(count == -1 ? -1 : count);
  }

  @Override
  public int getStatus() {
    try {
      int saved = ParseUtils.saveAllPinnedOfClass(getParseClassName());
      // Recounting after the save keeps the version in step with what is still pinned.
      refresh();
      return saved;
    } catch (NullPointerException ex) {
      Logs.error(TAG, ex.toString(), ex);
    }
    return -1;
  }

  public final String getParseClassName() {
    return parseClassName;
  }
}
