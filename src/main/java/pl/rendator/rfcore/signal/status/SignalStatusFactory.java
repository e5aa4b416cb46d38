package pl.rendator.rfcore.signal.status;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Builds SignalStatus from providers; get() constructs a new instance each time.
 */
public final class SignalStatusFactory implements Factory<SignalStatus> {
  private final Provider<Context> contextProvider;

  private final Provider<BuildInfo> buildInfoProvider;

  private final Provider<SignalStore> signalStoreProvider;

  public SignalStatusFactory(Provider<Context> contextProvider,
      Provider<BuildInfo> buildInfoProvider, Provider<SignalStore> signalStoreProvider) {
    this.contextProvider = contextProvider;
    this.buildInfoProvider = buildInfoProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public SignalStatus get() {
    return new SignalStatus(contextProvider.get(), buildInfoProvider.get(), signalStoreProvider.get());
  }

  public static SignalStatusFactory create(Provider<Context> contextProvider,
      Provider<BuildInfo> buildInfoProvider, Provider<SignalStore> signalStoreProvider) {
    return new SignalStatusFactory(contextProvider, buildInfoProvider, signalStoreProvider);
  }
}
