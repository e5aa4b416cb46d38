/*
 * Dagger factory for ConnectivityLiveData. get reads the context and signal store providers and
 * constructs a new instance on each call, keeping none itself. create and newInstance are static
 * entry points, one taking providers and one taking ready values.
 */
package pl.rendator.rfcore.signal;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivityLiveDataFactory implements Factory<ConnectivityLiveData> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalStore> signalStoreProvider;

  public ConnectivityLiveDataFactory(Provider<Context> contextProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.contextProvider = contextProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  public static ConnectivityLiveData newInstance(Context context, SignalStore signalStore) {
    return new ConnectivityLiveData(context, signalStore);
  }

  public static ConnectivityLiveDataFactory create(Provider<Context> contextProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new ConnectivityLiveDataFactory(contextProvider, signalStoreProvider);
  }

  public ConnectivityLiveData createInstance() {
    // Each provider is asked once per call, so the providers' own scoping decides whether the
    // store is shared.
    return newInstance(contextProvider.get(), signalStoreProvider.get());
  }

  @Override
  public ConnectivityLiveData get() {
    return createInstance();
  }
}
