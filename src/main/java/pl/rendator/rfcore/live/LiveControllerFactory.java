/*
 * Dagger provider for LiveController. It holds one Provider per constructor argument, and on each
 * get it pulls a value from every provider and passes them in the constructor's order. provide and
 * get build the same way, while the static create and newInstance let callers build the factory or
 * the controller directly. The factory keeps no instance, so each call yields a new
 * LiveController; any single-instance behaviour has to come from whatever wraps this factory.
 */
package pl.rendator.rfcore.live;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.objectid.ObjectIdFetcher;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.scheduler.Scheduler2;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.b.testmanager.TestManager;

public final class LiveControllerFactory implements Factory<LiveController> {
  private final Provider<RemoteConfig> coreProvider;

  private final Provider<LocalBroadcastManager> broadcasterProvider;

  private final Provider<ObjectIdFetcher> commandApiProvider;

  private final Provider<TestManager> testRunnerProvider;

  private final Provider<Scheduler2> schedulerProvider;

  private final Provider<CellSignalReporter> signalSourceProvider;

  private final Provider<ParseTemplate> templateFactoryProvider;

  private final Provider<ParseSessionManager> parseClientProvider;

  /**
   * Providers are only stored here; no dependency is obtained until get or provide is called.
   */
  public LiveControllerFactory(Provider<RemoteConfig> coreProvider,
      Provider<LocalBroadcastManager> broadcasterProvider,
      Provider<ObjectIdFetcher> commandApiProvider,
      Provider<TestManager> testRunnerProvider,
      Provider<Scheduler2> schedulerProvider,
      Provider<CellSignalReporter> signalSourceProvider,
      Provider<ParseTemplate> templateFactoryProvider,
      Provider<ParseSessionManager> parseClientProvider) {
    this.coreProvider = coreProvider;
    this.broadcasterProvider = broadcasterProvider;
    this.commandApiProvider = commandApiProvider;
    this.testRunnerProvider = testRunnerProvider;
    this.schedulerProvider = schedulerProvider;
    this.signalSourceProvider = signalSourceProvider;
    this.templateFactoryProvider = templateFactoryProvider;
    this.parseClientProvider = parseClientProvider;
  }

  public LiveController provide() {
    // Calls every provider once per invocation, in constructor order. Each resulting controller
    // registers its own broadcast receiver in its constructor, so repeated calls register repeated
    // receivers.
    return newInstance(coreProvider.get(), broadcasterProvider.get(), commandApiProvider.get(), testRunnerProvider.get(), schedulerProvider.get(), signalSourceProvider.get(), templateFactoryProvider.get(), parseClientProvider.get());
  }

  @Override
  public LiveController get() {
    // Same result as provide.
    return provide();
  }

  public static LiveControllerFactory create(Provider<RemoteConfig> coreProvider,
      Provider<LocalBroadcastManager> broadcasterProvider,
      Provider<ObjectIdFetcher> commandApiProvider,
      Provider<TestManager> testRunnerProvider,
      Provider<Scheduler2> schedulerProvider,
      Provider<CellSignalReporter> signalSourceProvider,
      Provider<ParseTemplate> templateFactoryProvider,
      Provider<ParseSessionManager> parseClientProvider) {
    // Equivalent to the constructor; the argument order must match it.
    return new LiveControllerFactory(coreProvider, broadcasterProvider, commandApiProvider, testRunnerProvider, schedulerProvider, signalSourceProvider, templateFactoryProvider, parseClientProvider);
  }

  public static LiveController newInstance(RemoteConfig core,
      LocalBroadcastManager broadcaster, ObjectIdFetcher commandApi, TestManager testRunner,
      Scheduler2 scheduler, CellSignalReporter signalSource, ParseTemplate templateFactory,
      ParseSessionManager parseClient) {
    // Builds the controller straight from already resolved dependencies, bypassing the providers.
    return new LiveController(core, broadcaster, commandApi, testRunner, scheduler, signalSource, templateFactory, parseClient);
  }
}
