/*
 * Builds SignalSourceRepository instances for dependency injection from three providers. Each get
 * call reads the subscription id source, the telephony manager and the LiveData helpers from their
 * providers at that moment and passes them to the repository constructor.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.TelephonyManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.subscription.SubscriptionIdSource;
import pl.rendator.rfcore.storage.LiveDataTransforms;

public final class SignalSourceRepositoryFactory implements Factory<SignalSourceRepository> {
  private final Provider<SubscriptionIdSource> sourceProvider;

  private final Provider<TelephonyManager> telephonyManagerProvider;

  private final Provider<LiveDataTransforms> infoProvider;

  public SignalSourceRepositoryFactory(Provider<SubscriptionIdSource> sourceProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<LiveDataTransforms> infoProvider) {
    this.sourceProvider = sourceProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.infoProvider = infoProvider;
  }

  /**
   * Dependencies are fetched on each call rather than when the factory is created, so each call
   * yields a new repository.
   */
  public SignalSourceRepository provideRepository() {
    return newInstance(sourceProvider.get(), telephonyManagerProvider.get(), infoProvider.get());
  }

  @Override
  public SignalSourceRepository get() {
    return provideRepository();
  }

  public static SignalSourceRepositoryFactory create(
      Provider<SubscriptionIdSource> sourceProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<LiveDataTransforms> infoProvider) {
    return new SignalSourceRepositoryFactory(sourceProvider, telephonyManagerProvider, infoProvider);
  }

  /**
   * Constructs the repository directly from ready objects and bypasses the providers; the
   * parameter names end in Provider but they take the plain instances.
   */
  public static SignalSourceRepository newInstance(SubscriptionIdSource sourceProvider,
      TelephonyManager telephonyManagerProvider, LiveDataTransforms infoProvider) {
    return new SignalSourceRepository(sourceProvider, telephonyManagerProvider, infoProvider);
  }
}
