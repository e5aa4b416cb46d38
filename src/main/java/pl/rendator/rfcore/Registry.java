package pl.rendator.rfcore;

import pl.rendator.rfcore.value.ValueSource;

/**
 * Generic registry interfaces for application-wide services
 */
public interface Registry {

  /**
   * Retrieves a Handler for a given type
   *
   * @param clazz type
   */
  <T> ValueSource<T> get(Class<T> clazz);

  /**
   * Gets all registered handlers.
   *
   * @return iterable sequence of all handlers
   */
  Iterable<ValueSource<?>> getAll();

  /**
   * Associates a given value source with its type
   *
   * @param valueSource value source to register
   * @param <T> type of information provided by the value source
   */
  <T> void register(ValueSource<T> valueSource);
}
