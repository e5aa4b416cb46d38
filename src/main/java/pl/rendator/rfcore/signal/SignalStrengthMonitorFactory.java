/*
 * Dagger factory for SignalStrengthMonitor. Each get() resolves the repository and store providers
 * and passes them to the constructor, so every call builds a new monitor.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

public final class SignalStrengthMonitorFactory implements Factory<SignalStrengthMonitor> {
  private final Provider<SignalSourceRepository> repositoryProvider;

  private final Provider<SignalStore> signalStoreProvider;

  public SignalStrengthMonitorFactory(Provider<SignalSourceRepository> repositoryProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public SignalStrengthMonitor get() {
    return provide();
  }

  /**
   * Builds the monitor from already-resolved dependencies, for callers that hold them directly.
   */
  public static SignalStrengthMonitor newInstance(SignalSourceRepository repository,
      SignalStore signalStore) {
    return new SignalStrengthMonitor(repository, signalStore);
  }

  public static SignalStrengthMonitorFactory create(
      Provider<SignalSourceRepository> repositoryProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new SignalStrengthMonitorFactory(repositoryProvider, signalStoreProvider);
  }

  /**
   * Resolves both providers each time. Because the constructor binds into the store, every
   * instance built here adds its own binding to whatever store it receives.
   */
  public SignalStrengthMonitor provide() {
    return newInstance(repositoryProvider.get(), signalStoreProvider.get());
  }
}
