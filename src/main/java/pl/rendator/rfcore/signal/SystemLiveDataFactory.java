/*
 * Dagger factory for SystemLiveData. get reads the context, signal store and logger providers once
 * each and constructs a new instance per call, holding none itself. create builds the factory from
 * providers, and newInstance builds directly from values.
 */
package pl.rendator.rfcore.signal;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.logging.Logger;

public final class SystemLiveDataFactory implements Factory<SystemLiveData> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<Logger> loggerProvider;

  public SystemLiveDataFactory(Provider<Context> contextProvider,
      Provider<SignalStore> signalStoreProvider, Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.loggerProvider = loggerProvider;
  }

  public static SystemLiveData newInstance(Context context, SignalStore signalStore,
      Logger logger) {
    return new SystemLiveData(context, signalStore, logger);
  }

  public static SystemLiveDataFactory create(Provider<Context> contextProvider,
      Provider<SignalStore> signalStoreProvider, Provider<Logger> loggerProvider) {
    return new SystemLiveDataFactory(contextProvider, signalStoreProvider, loggerProvider);
  }

  public SystemLiveData createInstance() {
    // Each call runs the constructor again, which logs and calls observe on the screenOn signal
    // anew.
    return newInstance(contextProvider.get(), signalStoreProvider.get(), loggerProvider.get());
  }

  @Override
  public SystemLiveData get() {
    return createInstance();
  }
}
