/*
 * Supplies MeasurementManager objects for dependency injection from three providers: the v1
 * IMeasurementManager, the MeasurementLiveData holder and the SignalStore. get() resolves all
 * three and constructs a new manager, while the static create overloads build a manager from ready
 * instances or a factory from providers.
 */
package pl.rendator.sdk.v2.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.v1.IMeasurementManager;

public final class MeasurementManagerFactory implements Factory<MeasurementManager> {
  private final Provider<IMeasurementManager> arg0Provider;

  private final Provider<MeasurementManager.MeasurementLiveData> arg1Provider;

  private final Provider<SignalStore> arg2Provider;

  public MeasurementManagerFactory(Provider<IMeasurementManager> arg0Provider,
      Provider<MeasurementManager.MeasurementLiveData> arg1Provider,
      Provider<SignalStore> arg2Provider) {
    this.arg0Provider = arg0Provider;
    this.arg1Provider = arg1Provider;
    this.arg2Provider = arg2Provider;
  }

  public static MeasurementManager create(IMeasurementManager arg0,
      MeasurementManager.MeasurementLiveData arg1, SignalStore arg2) {
    return new MeasurementManager(arg0, arg1, arg2);
  }

  public static MeasurementManagerFactory create(Provider<IMeasurementManager> arg0Provider,
      Provider<MeasurementManager.MeasurementLiveData> arg1Provider,
      Provider<SignalStore> arg2Provider) {
    return new MeasurementManagerFactory(arg0Provider, arg1Provider, arg2Provider);
  }

  @Override
  public MeasurementManager get() {
    // All three providers are consulted on each call, and this method keeps no instance of its
    // own.
    return new MeasurementManager(arg0Provider.get(), arg1Provider.get(), arg2Provider.get());
  }
}
