package pl.rendator.rfmodulern.observable;

import android.os.Handler;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A base class for tracking lists and extracting objects based on their id.
 *
 * @param <T> The type of objects in the list.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseObservableList<T> extends BaseObservable<List<T>> {
  public BaseObservableList(final Handler mainLoopHandler) {
    super(mainLoopHandler);
  }

  /**
   * Returns one item from the list, identified by its id.
   *
   * @param id Object id.
   * @return Object or {@code null} when not found.
   */
  @Nullable
  public T forId(@Nullable final String id) {
    if (id == null) {
      return null;
    }

    // This is null until a queued subscribe has run on the main loop, and null again after cancel
    // has run.
    final List<T> items = getObservable();
    if (items == null) {
      return null;
    }

    // This is a linear scan: the first item with a matching id wins, and later duplicates are
    // never returned.
    for (final T item : items) {
      if (id.equals(getId(item))) {
        return item;
      }
    }

    return null;
  }

  protected abstract String getId(T obj);
}
