/*
 * Builds FeedbackReporter instances for dependency injection. create() wraps the four providers,
 * and get() takes a current value from each provider on every call and passes them to
 * newInstance(), which calls the constructor directly. Whether those values are shared or fresh is
 * decided by whoever supplies the providers.
 */
package pl.rendator.rfcore;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.telephony2.TelephonyInfoProvider;

public final class FeedbackReporterFactory implements Factory<FeedbackReporter> {
  private final Provider<Context> contextProvider;
  private final Provider<RemoteConfig> deviceInfoProvider;
  private final Provider<Scheduler> mainSchedulerProvider;
  private final Provider<TelephonyInfoProvider> signalSourceProvider;

  public FeedbackReporterFactory(Provider<Context> contextProvider,
      Provider<RemoteConfig> deviceInfoProvider, Provider<Scheduler> mainSchedulerProvider,
      Provider<TelephonyInfoProvider> signalSourceProvider) {
    this.contextProvider = contextProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.signalSourceProvider = signalSourceProvider;
  }

  @Override
  public FeedbackReporter get() {
    // Each get() call constructs a new FeedbackReporter; nothing here caches the result.
    return newInstance(contextProvider.get(), deviceInfoProvider.get(),
        mainSchedulerProvider.get(), signalSourceProvider.get());
  }

  public static FeedbackReporterFactory create(Provider<Context> contextProvider,
      Provider<RemoteConfig> deviceInfoProvider, Provider<Scheduler> mainSchedulerProvider,
      Provider<TelephonyInfoProvider> signalSourceProvider) {
    return new FeedbackReporterFactory(contextProvider, deviceInfoProvider, mainSchedulerProvider, signalSourceProvider);
  }

  /**
   * Can be used without providers when the dependencies are already at hand; the arguments are
   * passed through unchanged in constructor order.
   */
  public static FeedbackReporter newInstance(Context context, RemoteConfig deviceInfo,
      Scheduler mainScheduler, TelephonyInfoProvider signalSource) {
    return new FeedbackReporter(context, deviceInfo, mainScheduler, signalSource);
  }
}
