/*
 * Dagger factory for ServiceStateMonitor2. Each get() resolves the repository and store providers
 * and builds a new monitor through newInstance, with no caching here.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

public final class ServiceStateMonitorFactory2 implements Factory<ServiceStateMonitor2> {
  private final Provider<SignalSourceRepository> repositoryProvider;

  private final Provider<SignalStore> signalStoreProvider;

  public ServiceStateMonitorFactory2(Provider<SignalSourceRepository> repositoryProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public ServiceStateMonitor2 get() {
    return provide();
  }

  /**
   * Builds the monitor from already-resolved dependencies, for callers that hold them directly.
   */
  public static ServiceStateMonitor2 newInstance(SignalSourceRepository repository,
      SignalStore signalStore) {
    return new ServiceStateMonitor2(repository, signalStore);
  }

  public static ServiceStateMonitorFactory2 create(
      Provider<SignalSourceRepository> repositoryProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new ServiceStateMonitorFactory2(repositoryProvider, signalStoreProvider);
  }

  /**
   * Resolves both providers on every call, so each call yields a separate monitor with its own
   * switchMap chain.
   */
  public ServiceStateMonitor2 provide() {
    return newInstance(repositoryProvider.get(), signalStoreProvider.get());
  }
}
