/*
 * Dagger factory that builds SubscriptionChangeMonitor instances from six providers, one per
 * constructor argument. The providers are stored when the factory is created and queried again on
 * every provide() call, so dependencies are resolved only when a monitor is requested.
 */
package pl.rendator.rfcore.signal.subscription;

import android.content.Context;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.storage.MainThreadPoster;

/**
 * Raw Factory type, so get() returns Object, and callers that need the concrete type use
 * provide().
 */
public final class SubscriptionChangeMonitorFactory implements Factory {
  private final Provider<Context> contextProvider;

  private final Provider<LocalBroadcastManager> broadcastManagerProvider;

  private final Provider<SubscriptionManager> subscriptionManagerProvider;

  private final Provider<Reflector> reflectionHelperProvider;

  private final Provider<MainThreadPoster> valueDispatcherProvider;

  private final Provider<Scheduler> taskSchedulerProvider;

  /**
   * Only stores the providers; nothing is fetched until provide() runs.
   */
  public SubscriptionChangeMonitorFactory(Provider<Context> contextProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<SubscriptionManager> subscriptionManagerProvider,
      Provider<Reflector> reflectionHelperProvider,
      Provider<MainThreadPoster> valueDispatcherProvider,
      Provider<Scheduler> taskSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.broadcastManagerProvider = broadcastManagerProvider;
    this.subscriptionManagerProvider = subscriptionManagerProvider;
    this.reflectionHelperProvider = reflectionHelperProvider;
    this.valueDispatcherProvider = valueDispatcherProvider;
    this.taskSchedulerProvider = taskSchedulerProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  /**
   * Static path that bypasses the providers, letting callers that already hold resolved values
   * construct a monitor through the package-private constructor.
   */
  public static SubscriptionChangeMonitor newSubscriptionChangeMonitor(Context context,
      LocalBroadcastManager broadcastManager, SubscriptionManager subscriptionManager,
      Reflector reflectionHelper, MainThreadPoster valueDispatcher, Scheduler taskScheduler) {
    return new SubscriptionChangeMonitor(context, broadcastManager, subscriptionManager, reflectionHelper, valueDispatcher, taskScheduler);
  }

  /**
   * Static creator with the same argument order as the constructor; it returns a fresh factory on
   * every call.
   */
  public static SubscriptionChangeMonitorFactory create(Provider<Context> contextProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<SubscriptionManager> subscriptionManagerProvider,
      Provider<Reflector> reflectionHelperProvider,
      Provider<MainThreadPoster> valueDispatcherProvider,
      Provider<Scheduler> taskSchedulerProvider) {
    return new SubscriptionChangeMonitorFactory(contextProvider, broadcastManagerProvider, subscriptionManagerProvider, reflectionHelperProvider, valueDispatcherProvider, taskSchedulerProvider);
  }

  /**
   * Calls get() on each of the six providers in constructor order and returns a new monitor every
   * time; no caching happens in this factory.
   */
  public SubscriptionChangeMonitor provide() {
    return newSubscriptionChangeMonitor(contextProvider.get(), broadcastManagerProvider.get(), subscriptionManagerProvider.get(), reflectionHelperProvider.get(), valueDispatcherProvider.get(), taskSchedulerProvider.get());
  }
}
