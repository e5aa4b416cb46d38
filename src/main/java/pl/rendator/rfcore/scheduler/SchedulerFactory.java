/*
 * Dagger factory that builds Scheduler2 from six providers. get() pulls one value from each
 * provider and passes them in constructor order through newInstance, and create only wraps the
 * providers. Each get() constructs a new Scheduler2, which posts INIT and reads saved state, so
 * reuse as a singleton is left to the component that holds this factory.
 */
package pl.rendator.rfcore.scheduler;

import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;

public final class SchedulerFactory implements Factory<Scheduler2> {
  private final Provider<TestManager> runnerProvider;

  private final Provider<LocalBroadcastManager> broadcastManagerProvider;

  private final Provider<LocationProvider> locationProviderProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  /**
   * The provider for the Scheduler that the constructor expects under the "MAIN" name; the factory
   * itself applies no qualifier.
   */
  private final Provider<Scheduler> taskSchedulerProvider;
  private final Provider<ParseTemplate> templateFactoryProvider;

  public SchedulerFactory(
          Provider<TestManager> runnerProvider,
          Provider<LocalBroadcastManager> broadcastManagerProvider,
          Provider<LocationProvider> locationProviderProvider,
          Provider<SharedPreferences> preferencesProvider,
          Provider<Scheduler> taskSchedulerProvider,
          Provider<ParseTemplate> templateFactoryProvider) {
    this.runnerProvider = runnerProvider;
    this.broadcastManagerProvider = broadcastManagerProvider;
    this.locationProviderProvider = locationProviderProvider;
    this.preferencesProvider = preferencesProvider;
    this.taskSchedulerProvider = taskSchedulerProvider;
    this.templateFactoryProvider = templateFactoryProvider;
  }

  @Override
  public Scheduler2 get() {
    // Providers are read in parameter order, so the taskScheduler and templateFactory values land
    // in the last two constructor slots.
    return newInstance(
        runnerProvider.get(),
        broadcastManagerProvider.get(),
        locationProviderProvider.get(),
        preferencesProvider.get(),
        taskSchedulerProvider.get(), templateFactoryProvider.get());
  }

  public static SchedulerFactory create(
      Provider<TestManager> runnerProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<LocationProvider> locationProviderProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<Scheduler> taskSchedulerProvider, Provider<ParseTemplate> templateFactoryProvider) {
    return new SchedulerFactory(runnerProvider, broadcastManagerProvider, locationProviderProvider, preferencesProvider, taskSchedulerProvider, templateFactoryProvider);
  }

  /**
   * Static entry that calls the injected constructor directly; it does no caching, so every call
   * also repeats the constructor's INIT post and restore.
   */
  public static Scheduler2 newInstance(
      TestManager runner,
      LocalBroadcastManager broadcastManager,
      LocationProvider locationProvider,
      SharedPreferences preferences,
      Scheduler taskScheduler, ParseTemplate templateFactory) {
    return new Scheduler2(runner, broadcastManager, locationProvider, preferences, taskScheduler, templateFactory);
  }
}
