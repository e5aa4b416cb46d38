/*
 * A Dagger-style factory that builds NetworkTypeProvider objects from five providers, one per
 * constructor argument. Each get() call fetches the dependencies from the providers and constructs
 * a new NetworkTypeProvider, and this class keeps no instance between calls.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.rfcore.signal.cellrepo.CellSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.storage.LiveDataTransforms;

public final class NetworkTypeProviderFactory implements Factory<NetworkTypeProvider> {
  private final Provider<SignalSourceRepository> telephonyInfoSourceProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<RatingEvaluator> enumHelperProvider;

  private final Provider<LiveDataTransforms> liveDataMapperProvider;

  private final Provider<CellSource> cellInfoSourceProvider;

  /**
   * Stores the providers without calling them, so no dependency is resolved until get().
   */
  public NetworkTypeProviderFactory(Provider<SignalSourceRepository> telephonyInfoSourceProvider,
      Provider<SignalStore> signalStoreProvider, Provider<RatingEvaluator> enumHelperProvider,
      Provider<LiveDataTransforms> liveDataMapperProvider,
      Provider<CellSource> cellInfoSourceProvider) {
    this.telephonyInfoSourceProvider = telephonyInfoSourceProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.enumHelperProvider = enumHelperProvider;
    this.liveDataMapperProvider = liveDataMapperProvider;
    this.cellInfoSourceProvider = cellInfoSourceProvider;
  }

  /**
   * Builds an instance directly from dependencies that are already resolved, without going through
   * the providers.
   */
  public static NetworkTypeProvider newInstance(SignalSourceRepository telephonyInfoSource,
      SignalStore signalStore, RatingEvaluator enumHelper, LiveDataTransforms liveDataMapper,
      CellSource cellInfoSource) {
    return new NetworkTypeProvider(telephonyInfoSource, signalStore, enumHelper, liveDataMapper, cellInfoSource);
  }

  /**
   * A static entry point that is equivalent to the constructor.
   */
  public static NetworkTypeProviderFactory create(
      Provider<SignalSourceRepository> telephonyInfoSourceProvider,
      Provider<SignalStore> signalStoreProvider, Provider<RatingEvaluator> enumHelperProvider,
      Provider<LiveDataTransforms> liveDataMapperProvider,
      Provider<CellSource> cellInfoSourceProvider) {
    return new NetworkTypeProviderFactory(telephonyInfoSourceProvider, signalStoreProvider, enumHelperProvider, liveDataMapperProvider, cellInfoSourceProvider);
  }

  /**
   * Delegates to provideInstance, so both paths yield a newly built object.
   */
  @Override
  public NetworkTypeProvider get() {
    return provideInstance();
  }

  /**
   * Calls each provider's get() in constructor-argument order, then passes the results to
   * newInstance.
   */
  public NetworkTypeProvider provideInstance() {
    return newInstance(telephonyInfoSourceProvider.get(), signalStoreProvider.get(), enumHelperProvider.get(), liveDataMapperProvider.get(), cellInfoSourceProvider.get());
  }
}
