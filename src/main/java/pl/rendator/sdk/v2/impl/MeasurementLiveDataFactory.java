/*
 * Supplies MeasurementManager.MeasurementLiveData objects for dependency injection, wiring in a
 * LocalBroadcastManager and the v1 IMeasurementManager. get() builds one from the providers'
 * current values, while the static create overloads either build one from ready instances or wrap
 * two providers in a new factory.
 */
package pl.rendator.sdk.v2.impl;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.sdk.v1.IMeasurementManager;

public final class MeasurementLiveDataFactory implements Factory<MeasurementManager.MeasurementLiveData> {
  private final Provider<LocalBroadcastManager> arg0Provider;

  private final Provider<IMeasurementManager> arg1Provider;

  public MeasurementLiveDataFactory(Provider<LocalBroadcastManager> arg0Provider,
      Provider<IMeasurementManager> arg1Provider) {
    this.arg0Provider = arg0Provider;
    this.arg1Provider = arg1Provider;
  }

  public static MeasurementManager.MeasurementLiveData create(LocalBroadcastManager arg0, IMeasurementManager arg1) {
    return new MeasurementManager.MeasurementLiveData(arg0, arg1);
  }

  public static MeasurementLiveDataFactory create(Provider<LocalBroadcastManager> arg0Provider,
      Provider<IMeasurementManager> arg1Provider) {
    return new MeasurementLiveDataFactory(arg0Provider, arg1Provider);
  }

  @Override
  public MeasurementManager.MeasurementLiveData get() {
    // This method keeps no instance itself, so every call yields a separate holder with its own
    // receiver.
    return new MeasurementManager.MeasurementLiveData(arg0Provider.get(), arg1Provider.get());
  }
}
