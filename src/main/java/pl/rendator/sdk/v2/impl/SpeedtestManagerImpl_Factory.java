/*
 * Builds SpeedtestManagerImpl for dependency injection and holds one Provider for each constructor
 * argument. get hands off to provideInstance, which asks every provider for a value and passes the
 * values to createManager, which calls the constructor. The factory keeps no instance, so each get
 * builds a new manager. create and createManager are static entry points for building the factory
 * or the manager directly.
 */
package pl.rendator.sdk.v2.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.AppSettings;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.rfcore.result.ScoreCalculator;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.state.TransformedTestStateSource;
import pl.rendator.rfcore.storage.LiveDataTransforms;
import pl.rendator.sdk.v1.factory.SpeedtestManager;
import pl.rendator.sdk.v2.indoor.IndoorManager;
import pl.rendator.sdk.v2.script.ScriptRepository;

public final class SpeedtestManagerImpl_Factory implements Factory<SpeedtestManagerImpl> {
  /**
   * One provider per constructor parameter, kept in constructor order; none is read until
   * provideInstance runs.
   */
  private final Provider<AppSettings> appConfigProvider;

  private final Provider<SpeedtestManager> speedtestRunnerProvider;

  /**
   * Supplies the state source that the manager uses both for status and to build its
   * LatestTestViewModel.
   */
  private final Provider<TransformedTestStateSource> stateSourceProvider;

  private final Provider<ScoreCalculator> resultMapperProvider;

  private final Provider<IndoorManager> mapImageManagerProvider;

  private final Provider<ScriptRepository> scriptManagerProvider;

  private final Provider<TestTypeMapper> typeResolverProvider;

  private final Provider<RatingEvaluator> valueFormatterProvider;

  private final Provider<ParseSessionManager> historyStoreProvider;

  private final Provider<ParseTemplate> attachmentFactoryProvider;

  private final Provider<RemoteConfig> attachmentSessionProvider;

  /**
   * Supplies the transforms that the manager only passes on to its LatestTestViewModel.
   */
  private final Provider<LiveDataTransforms> transformsProvider;

  private final Provider<SignalStore> signalStoreProvider;

  /**
   * Only stores the providers; no dependency is resolved while the factory is built.
   */
  public SpeedtestManagerImpl_Factory(
      Provider<AppSettings> appConfigProvider,
      Provider<SpeedtestManager> speedtestRunnerProvider,
      Provider<TransformedTestStateSource> stateSourceProvider,
      Provider<ScoreCalculator> resultMapperProvider,
      Provider<IndoorManager> mapImageManagerProvider,
      Provider<ScriptRepository> scriptManagerProvider,
      Provider<TestTypeMapper> typeResolverProvider,
      Provider<RatingEvaluator> valueFormatterProvider,
      Provider<ParseSessionManager> historyStoreProvider,
      Provider<ParseTemplate> attachmentFactoryProvider,
      Provider<RemoteConfig> attachmentSessionProvider,
      Provider<LiveDataTransforms> transformsProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.appConfigProvider = appConfigProvider;
    this.speedtestRunnerProvider = speedtestRunnerProvider;
    this.stateSourceProvider = stateSourceProvider;
    this.resultMapperProvider = resultMapperProvider;
    this.mapImageManagerProvider = mapImageManagerProvider;
    this.scriptManagerProvider = scriptManagerProvider;
    this.typeResolverProvider = typeResolverProvider;
    this.valueFormatterProvider = valueFormatterProvider;
    this.historyStoreProvider = historyStoreProvider;
    this.attachmentFactoryProvider = attachmentFactoryProvider;
    this.attachmentSessionProvider = attachmentSessionProvider;
    this.transformsProvider = transformsProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  /**
   * Calls get on all thirteen providers, in constructor order, on every call, so a provider that
   * returns a new object each time gives each manager its own copy.
   */
  public SpeedtestManagerImpl provideInstance() {
    return createManager(
        appConfigProvider.get(),
        speedtestRunnerProvider.get(),
        stateSourceProvider.get(),
        resultMapperProvider.get(),
        mapImageManagerProvider.get(),
        scriptManagerProvider.get(),
        typeResolverProvider.get(),
        valueFormatterProvider.get(),
        historyStoreProvider.get(),
        attachmentFactoryProvider.get(),
        attachmentSessionProvider.get(),
        transformsProvider.get(),
        signalStoreProvider.get());
  }

  /**
   * Factory entry point; it returns exactly what provideInstance builds.
   */
  @Override
  public SpeedtestManagerImpl get() {
    return provideInstance();
  }

  /**
   * Static counterpart of the constructor that takes the same providers in the same order.
   */
  public static SpeedtestManagerImpl_Factory create(
      Provider<AppSettings> appConfigProvider,
      Provider<SpeedtestManager> speedtestRunnerProvider,
      Provider<TransformedTestStateSource> stateSourceProvider,
      Provider<ScoreCalculator> resultMapperProvider,
      Provider<IndoorManager> mapImageManagerProvider,
      Provider<ScriptRepository> scriptManagerProvider,
      Provider<TestTypeMapper> typeResolverProvider,
      Provider<RatingEvaluator> valueFormatterProvider,
      Provider<ParseSessionManager> historyStoreProvider,
      Provider<ParseTemplate> attachmentFactoryProvider,
      Provider<RemoteConfig> attachmentSessionProvider,
      Provider<LiveDataTransforms> transformsProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new SpeedtestManagerImpl_Factory(
        appConfigProvider,
        speedtestRunnerProvider,
        stateSourceProvider,
        resultMapperProvider,
        mapImageManagerProvider,
        scriptManagerProvider,
        typeResolverProvider,
        valueFormatterProvider,
        historyStoreProvider,
        attachmentFactoryProvider,
        attachmentSessionProvider,
        transformsProvider,
        signalStoreProvider);
  }

  /**
   * Builds a manager from values already resolved, without providers. Each argument goes to the
   * same position in SpeedtestManagerImpl's constructor, so this list and the constructor's
   * parameters must change together.
   */
  public static SpeedtestManagerImpl createManager(
      AppSettings appConfig,
      SpeedtestManager speedtestRunner,
      TransformedTestStateSource testStateSource,
      ScoreCalculator resultMapper,
      IndoorManager mapImageManager,
      ScriptRepository scriptManager,
      TestTypeMapper typeResolver,
      RatingEvaluator valueFormatter,
      ParseSessionManager historyStore,
      ParseTemplate attachmentFactory,
      RemoteConfig attachmentSession,
      LiveDataTransforms liveDataTransforms,
      SignalStore signalStore) {
    // The constructor builds the manager's LiveData streams and registers its mediator sources
    // right away, so this call also performs that wiring.
    return new SpeedtestManagerImpl(
        appConfig,
        speedtestRunner,
        testStateSource,
        resultMapper,
        mapImageManager,
        scriptManager,
        typeResolver,
        valueFormatter,
        historyStore,
        attachmentFactory,
        attachmentSession,
        liveDataTransforms,
        signalStore);
  }
}
