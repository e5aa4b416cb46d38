package pl.rendator.rfcore;

import java.util.concurrent.ConcurrentHashMap;

import pl.rendator.rfcore.value.ValueSource;

/**
 * Keeps at most one value source per type; a later register() for the same type replaces the
 * earlier one.
 */
public class HandlerRegistry implements Registry {

  private final ConcurrentHashMap<Class, ValueSource<?>> handlers = new ConcurrentHashMap<>();

  @Override
  public Iterable<ValueSource<?>> getAll() {
    // Weakly consistent view of the concurrent map: iterating never throws
    // ConcurrentModificationException.
    return handlers.values();
  }

  @Override
  public <T> ValueSource<T> get(Class<T> type) {
    //noinspection unchecked - types must match since register() also maps the given class into
    // the map.
    return (ValueSource<T>) handlers.get(type);
  }

  @Override
  public <T> void register(ValueSource<T> valueSource) {
    handlers.put(valueSource.getType(), valueSource);
  }
}
