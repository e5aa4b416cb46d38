/*
 * Dagger factory that builds an IndoorManager from seven providers of its constructor
 * dependencies. get() asks every provider for an instance on each call, so each manager receives
 * whatever the providers return at that moment. create only wraps providers, while newInstance
 * builds a manager directly from dependencies that are already resolved.
 */
package pl.rendator.sdk.v2.indoor;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.storage.MainThreadPoster;

/**
 * Each field is a provider for one IndoorManager constructor argument, kept under the parameter
 * name that constructor uses.
 */
public final class IndoorManagerFactory implements Factory<IndoorManager> {
  private final Provider<ParseTemplate> templateFactoryProvider;
  private final Provider<ParseSessionManager> parseRepositoryProvider;
  private final Provider<TestManager> testRunnerProvider;
  private final Provider<MainThreadPoster> signalBinderProvider;
  private final Provider<RatingEvaluator> formatterProvider;
  private final Provider<RemoteConfig> coreComponentProvider;
  private final Provider<SignalStore> signalStoreProvider;

  public IndoorManagerFactory(
    Provider<ParseTemplate> templateFactoryProvider, 
    Provider<ParseSessionManager> parseRepositoryProvider, 
    Provider<TestManager> testRunnerProvider, 
    Provider<MainThreadPoster> signalBinderProvider,
    Provider<RatingEvaluator> formatterProvider,
      Provider<RemoteConfig> coreComponentProvider,
      Provider<SignalStore> signalStoreProvider) {  
    this.templateFactoryProvider = templateFactoryProvider;
    this.parseRepositoryProvider = parseRepositoryProvider;
    this.testRunnerProvider = testRunnerProvider;
    this.signalBinderProvider = signalBinderProvider;
      this.formatterProvider = formatterProvider;
      this.coreComponentProvider = coreComponentProvider;;
      this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public IndoorManager get() {  
    return newInstance(templateFactoryProvider.get(), parseRepositoryProvider.get(), testRunnerProvider.get(), signalBinderProvider.get(), formatterProvider.get(), coreComponentProvider.get(), signalStoreProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the providers in the same order.
   */
  public static IndoorManagerFactory create(
      Provider<ParseTemplate> templateFactoryProvider, 
      Provider<ParseSessionManager> parseRepositoryProvider, 
      Provider<TestManager> testRunnerProvider, 
      Provider<MainThreadPoster> signalBinderProvider,
      Provider<RatingEvaluator> formatterProvider,
      Provider<RemoteConfig> coreComponentProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new IndoorManagerFactory(
      templateFactoryProvider, parseRepositoryProvider, 
      testRunnerProvider, signalBinderProvider, 
      formatterProvider, coreComponentProvider, signalStoreProvider);
  }

  /**
   * Passes its arguments straight to the IndoorManager constructor without any provider lookup.
   */
  public static IndoorManager newInstance(ParseTemplate templateFactory, ParseSessionManager parseRepository, TestManager testRunner, MainThreadPoster signalBinder, RatingEvaluator formatter,
                                           RemoteConfig coreComponent, SignalStore signalStore) {
    return new IndoorManager(templateFactory, parseRepository, testRunner, signalBinder, formatter, coreComponent, signalStore);
  }
}
