/*
 * A Dagger-style factory for ServiceStateMonitor that holds one provider per constructor argument,
 * six in all. Nothing is resolved when the factory is constructed. Each get() resolves all six
 * providers and builds a fresh monitor. Because that constructor binds values into the
 * SignalStore, every call repeats those bindings.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.rfcore.storage.LiveDataTransforms;

public final class ServiceStateMonitorFactory implements Factory<ServiceStateMonitor> {
  private final Provider<ServiceStateMonitor2> serviceStateProvider;

  private final Provider<LiveDataTransforms> liveDataMapperProvider;

  private final Provider<Reflector> reflectionLookupProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<RatingEvaluator> enumHelperProvider;

  private final Provider<BuildInfo> buildInfoProvider;

  /**
   * Keeps the providers unresolved until provideInstance runs.
   */
  public ServiceStateMonitorFactory(Provider<ServiceStateMonitor2> serviceStateProvider,
      Provider<LiveDataTransforms> liveDataMapperProvider,
      Provider<Reflector> reflectionLookupProvider, Provider<SignalStore> signalStoreProvider,
      Provider<RatingEvaluator> enumHelperProvider, Provider<BuildInfo> buildInfoProvider) {
    this.serviceStateProvider = serviceStateProvider;
    this.liveDataMapperProvider = liveDataMapperProvider;
    this.reflectionLookupProvider = reflectionLookupProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.enumHelperProvider = enumHelperProvider;
    this.buildInfoProvider = buildInfoProvider;
  }

  /**
   * Constructs a monitor directly from resolved dependencies. provideInstance uses it, and so can
   * callers that already hold the dependencies.
   */
  public static ServiceStateMonitor newInstance(ServiceStateMonitor2 serviceState,
      LiveDataTransforms liveDataMapper, Reflector reflection, SignalStore signalStore,
      RatingEvaluator enumHelper, BuildInfo buildInfo) {
    return new ServiceStateMonitor(serviceState, liveDataMapper, reflection, signalStore, enumHelper, buildInfo);
  }

  /**
   * A static creation helper that forwards to the constructor.
   */
  public static ServiceStateMonitorFactory create(Provider<ServiceStateMonitor2> serviceStateProvider,
      Provider<LiveDataTransforms> liveDataMapperProvider,
      Provider<Reflector> reflectionLookupProvider, Provider<SignalStore> signalStoreProvider,
      Provider<RatingEvaluator> enumHelperProvider, Provider<BuildInfo> buildInfoProvider) {
    return new ServiceStateMonitorFactory(serviceStateProvider, liveDataMapperProvider, reflectionLookupProvider, signalStoreProvider, enumHelperProvider, buildInfoProvider);
  }

  /**
   * The factory contract method, which delegates to provideInstance.
   */
  @Override
  public ServiceStateMonitor get() {
    return provideInstance();
  }

  /**
   * Resolves the providers in the order serviceState, transforms, reflector, store, evaluator and
   * build info, matching the monitor's parameter order.
   */
  public ServiceStateMonitor provideInstance() {
    return newInstance(serviceStateProvider.get(), liveDataMapperProvider.get(), reflectionLookupProvider.get(), signalStoreProvider.get(), enumHelperProvider.get(), buildInfoProvider.get());
  }
}
