/*
 * Dagger factory for SignalStore that resolves the Reflector provider and constructs a new store
 * on every get(), without caching.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.n.Reflector;

public final class SignalStoreFactory implements Factory<SignalStore> {
  private final Provider<Reflector> reflectorProvider;

  public SignalStoreFactory(Provider<Reflector> reflectorProvider) {
    this.reflectorProvider = reflectorProvider;
  }

  @Override
  public SignalStore get() {
    return provide();
  }

  public static SignalStore newInstance(Reflector reflector) {
    return new SignalStore(reflector);
  }

  public static SignalStoreFactory create(Provider<Reflector> reflectorProvider) {
    return new SignalStoreFactory(reflectorProvider);
  }

  /**
   * Asks the provider again on each invocation rather than keeping the first Reflector it
   * returned.
   */
  public SignalStore provide() {
    return newInstance(reflectorProvider.get());
  }
}
