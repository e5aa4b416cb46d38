/*
 * Builds and holds the object graph for the RF measurement core. The Builder collects an
 * application module, two module objects it always creates with defaults, and two external
 * dependencies. The constructor stores these and calls initialize, which creates one Provider per
 * binding in dependency order. Providers wrapped in DoubleCheck hand out one lazily built instance
 * per component; the others are left to their factories. The public getters either read those
 * providers or build fresh objects straight from the modules. start initialises Parse and then
 * calls getVoid, which pulls the signal monitors and collectors into existence.
 */
package pl.rendator.rfcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.AppSettings;
import pl.rendator.AppSettingsFactory;
import pl.rendator.rfcore.action.ActionListener;
import pl.rendator.rfcore.action.ActionSource;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.storage2.MeasurementDatabase;
import pl.rendator.rfcore.storage2.MeasurementDatabaseProvider;
import pl.rendator.rfcore.storage2.MeasurementExporter;
import pl.rendator.rfcore.storage2.MeasurementExporterFactory;
import pl.rendator.rfcore.live.LiveController;
import pl.rendator.rfcore.live.LiveControllerFactory;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.location.LocationProviderFactory;
import pl.rendator.rfcore.logging.Logger;
import pl.rendator.rfcore.logging.LoggerProvider;
import pl.rendator.rfcore.overlay.OverlayFactory;
import pl.rendator.rfcore.overlay.OverlayFactoryProvider;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.SessionManagerFactory;
import pl.rendator.rfcore.parse.autosave.AutoSaveManager;
import pl.rendator.rfcore.parse.autosave.AutoSaveManagerFactory;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.check.template.ParseTemplateFactory;
import pl.rendator.rfcore.parse.live.SignalConditionParser;
import pl.rendator.rfcore.permission.PermissionChecker;
import pl.rendator.rfcore.permission.PermissionCheckerFactory;
import pl.rendator.rfcore.n.CachingReflectorFactory;
import pl.rendator.rfcore.n.DefaultReflector;
import pl.rendator.rfcore.n.DefaultReflectorFactory;
import pl.rendator.rfcore.n.MethodHandleReflectorFactory;
import pl.rendator.rfcore.n.PlainReflectorFactory;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.n.ReflectorProvideFactory;
import pl.rendator.rfcore.objectid.ObjectIdFetcher;
import pl.rendator.rfcore.objectid.ObjectIdFetcherFactory;
import pl.rendator.rfcore.result.RatingEvaluatorFactory;
import pl.rendator.rfcore.result.ScoreCalculatorFactory;
import pl.rendator.rfcore.scheduler.Scheduler2;
import pl.rendator.rfcore.scheduler.SchedulerFactory;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.service.BillingApi;
import pl.rendator.rfcore.service.GsmServiceConnector;
import pl.rendator.rfcore.service.GsmServiceConnectorFactory;
import pl.rendator.rfcore.signal.CellInfoSource;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.signal.CellSignalReporterFactory;
import pl.rendator.rfcore.signal.NetworkTypeProvider;
import pl.rendator.rfcore.signal.NetworkTypeProviderFactory;
import pl.rendator.rfcore.signal.ServiceStateMonitor;
import pl.rendator.rfcore.signal.ServiceStateMonitorFactory;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalStoreFactory;
import pl.rendator.rfcore.signal.SignalStrengthMonitor;
import pl.rendator.rfcore.signal.SignalStrengthMonitorFactory;
import pl.rendator.rfcore.signal.SystemLiveData;
import pl.rendator.rfcore.signal.SystemLiveDataFactory;
import pl.rendator.rfcore.signal.cell.CellStoreFactory;
import pl.rendator.rfcore.signal.cell.mapping.AllGenerationsFactory;
import pl.rendator.rfcore.signal.cell.mapping.Cell234Factory;
import pl.rendator.rfcore.signal.cell.mapping.Cell234FactoryAlt;
import pl.rendator.rfcore.signal.cell.mapping.Cell24Factory;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cell.mapping.FallbackCellMapper;
import pl.rendator.rfcore.signal.cell.mapping.FallbackCellMapperFactory;
import pl.rendator.rfcore.signal.cell.mapping.GsmLteCellInfoMapper;
import pl.rendator.rfcore.signal.cell.mapping.NrCellInfoMapper;
import pl.rendator.rfcore.signal.cell.mapping.WcdmaCellInfoMapper;
import pl.rendator.rfcore.signal.cell2.PollingCellInfoSource;
import pl.rendator.rfcore.signal.cell2.TelephonyCellInfoSource;
import pl.rendator.rfcore.signal.cell2.TelephonyCellInfoSourceFactory;
import pl.rendator.rfcore.signal.cell2.TimestampCellInfoSource;
import pl.rendator.rfcore.signal.cell2.TimestampCellInfoSourceFactory;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepositoryFactory;
import pl.rendator.rfcore.signal.telephony2.BackgroundTaskRunnerFactory;
import pl.rendator.rfcore.signal.ConnectivityLiveData;
import pl.rendator.rfcore.signal.ConnectivityLiveDataFactory;
import pl.rendator.rfcore.signal.DataConnectionSignal;
import pl.rendator.rfcore.signal.DataSignalFactory;
import pl.rendator.rfcore.signal.ServiceStateMonitor2;
import pl.rendator.rfcore.signal.ServiceStateMonitorFactory2;
import pl.rendator.rfcore.signal.cell.CellFilterFactory;
import pl.rendator.rfcore.signal.cell.CellManagerFactory;
import pl.rendator.rfcore.signal.cell.CellMapperFactory;
import pl.rendator.rfcore.signal.cell.CellMapperFactory2;
import pl.rendator.rfcore.signal.cell.CellPairFactory;
import pl.rendator.rfcore.signal.cell.CellRepositoryFactory2;
import pl.rendator.rfcore.signal.cell.CellSourceFactory;
import pl.rendator.rfcore.signal.cell.CellSourceFactory2;
import pl.rendator.rfcore.signal.cell.CellStrategyFactory;
import pl.rendator.rfcore.signal.cell.CellSummaryFactory;
import pl.rendator.rfcore.signal.cell.strength.CellProviderSet;
import pl.rendator.rfcore.signal.cell.strength.CellProviderSetFactory;
import pl.rendator.rfcore.signal.cell.strength.LegacyStrengthProvider;
import pl.rendator.rfcore.signal.cell.strength.LegacyStrengthProviderFactory;
import pl.rendator.rfcore.signal.cell.strength.ModernStrengthProvider;
import pl.rendator.rfcore.signal.cell.strength.ModernStrengthProviderFactory;
import pl.rendator.rfcore.signal.cell.strength.StrengthProvider;
import pl.rendator.rfcore.signal.cell2.CellInfoFeed;
import pl.rendator.rfcore.signal.cell2.CellInfoSourceFactory;
import pl.rendator.rfcore.signal.cellrepo.CellRepository;
import pl.rendator.rfcore.signal.cellrepo.CellRepositoryFactory;
import pl.rendator.rfcore.signal.cellrepo.CellSource;
import pl.rendator.rfcore.signal.status.SignalStatus;
import pl.rendator.rfcore.signal.status.SignalStatusFactory;
import pl.rendator.rfcore.signal.subscription.SubscriptionSourceFactory;
import pl.rendator.rfcore.signal.telephony2.TelephonyInfoProvider;
import pl.rendator.rfcore.signal.telephony2.TelephonyInfoProviderFactory;
import pl.rendator.rfcore.signal.subscription.SubscriptionChangeMonitor;
import pl.rendator.rfcore.signal.subscription.SubscriptionChangeMonitorFactory;
import pl.rendator.rfcore.signal.subscription.SubscriptionIdHolderFactory;
import pl.rendator.rfcore.signal.subscription.SubscriptionIdSource;
import pl.rendator.rfcore.signal.subscription.SubscriptionMonitor;
import pl.rendator.rfcore.signal.subscription.SubscriptionMonitorFactory;
import pl.rendator.rfcore.state.DefaultTestStateSource;
import pl.rendator.rfcore.state.DefaultTestStateSourceFactory;
import pl.rendator.rfcore.state.TransformedTestStateSource;
import pl.rendator.rfcore.state.TransformedTestStateSourceFactory;
import pl.rendator.rfcore.tests.PlaybackStats;
import pl.rendator.rfcore.tests.StreamingTest;
import pl.rendator.rfcore.b.handshake.DownloadHandshake;
import pl.rendator.rfcore.b.handshake.PingTest;
import pl.rendator.rfcore.b.handshake.UploadHandshake;
import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.rfcore.b.testmanager.TargetFetcherFactory;
import pl.rendator.rfcore.speedtest.probe.HttpGetTest;
import pl.rendator.rfcore.speedtest.probe.HttpPostTest;
import pl.rendator.rfcore.speedtest.probe.HttpStatusReader;
import pl.rendator.rfcore.speedtest.probe.UdpPingTest;
import pl.rendator.rfcore.speedtest.probe.UpDownTest;
import pl.rendator.rfcore.speedtest.target.TargetResolver;
import pl.rendator.rfcore.speedtest.target.TargetResolverFactory;
import pl.rendator.rfcore.storage.LiveDataTransforms;
import pl.rendator.rfcore.storage.LiveDataTransformsFactory;
import pl.rendator.rfcore.storage.MainThreadPoster;
import pl.rendator.rfcore.storage.MainThreadPosterFactory;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.SdkFactory_Factory;
import pl.rendator.sdk.v1.IMeasurementManager;
import pl.rendator.sdk.v1.IPermissionManager;
import pl.rendator.sdk.v1.ISpeedtestManager;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v1.factory.MeasurementManager;
import pl.rendator.sdk.v1.factory.MeasurementManager_Factory;
import pl.rendator.sdk.v1.factory.PermissionManager;
import pl.rendator.sdk.v1.factory.SpeedtestManager;
import pl.rendator.sdk.v1.factory.SpeedtestManager_Factory;
import pl.rendator.sdk.v1.factory.UserManager;
import pl.rendator.sdk.v1.factory.ParserStoreFactory;
import pl.rendator.sdk.v2.impl.MeasurementLiveDataFactory;
import pl.rendator.sdk.v2.impl.SpeedtestManagerImpl;
import pl.rendator.sdk.v2.impl.SpeedtestManagerImpl_Factory;
import pl.rendator.sdk.v2.impl.TestTypeMapperFactory;
import pl.rendator.sdk.v2.indoor.IndoorManager;
import pl.rendator.sdk.v2.indoor.IndoorManagerFactory;
import pl.rendator.sdk.v2.script.ScriptRepository;
import pl.rendator.sdk.v2.script.ScriptRepositoryFactory;

public final class DaggerRfComponent implements AppComponent {
  private Provider<SystemLiveData> systemLiveDataProvider;

  private Provider<SignalStatus> signalStatusProvider;

  private Provider<ConnectivityLiveData> connectivityCheckerProvider;

  /**
   * Holds a DelegateFactory rather than a finished provider, so the per-generation mappers can be
   * created with it before the composite mapper that needs them exists; initialize binds the real
   * factory later.
   */
  private Provider<CellMapper> cellMapperProvider;

  private Provider<FallbackCellMapper> fallbackCellMapperProvider;

  private Provider<GsmLteCellInfoMapper> gsmLteCellInfoMapperProvider;

  private Provider<WcdmaCellInfoMapper> wcdmaCellInfoMapperProvider;

  private Provider<Cell234Factory> cell234Provider;

  private Provider<Cell24Factory> cell24Provider;

  private Provider<Cell234FactoryAlt> cell234AltProvider;

  private Provider<NrCellInfoMapper> nrCellInfoMapperProvider;

  private Provider<AllGenerationsFactory> allGenerationsProvider;

  private Provider<PollingCellInfoSource> pollingCellInfoSourceProvider;

  private Provider<TelephonyCellInfoSource> telephonyCellInfoSourceProvider;

  private Provider<TimestampCellInfoSource> timestampCellInfoSourceProvider;

  /**
   * Typed as CellInfoFeed; CellStrategyFactory fills it from the polling, telephony and timestamp
   * sources declared just above.
   */
  private Provider<CellInfoFeed> compositeCellInfoSourceProvider;

  /**
   * This CellRepository comes from the cellrepo package; the field at cellInfoCollectorProvider
   * holds a different type with the same simple name from the signal.cell package, hence its fully
   * qualified name.
   */
  private Provider<CellRepository> cellRepositoryProvider;

  private Provider<CellSource> cellStoreProvider;

  private Provider<SignalStrengthMonitor> signalStrengthMonitorProvider;

  private Provider<LegacyStrengthProvider> reflectiveSignalStrengthReaderProvider;

  private Provider<ModernStrengthProvider> defaultSignalStrengthReaderProvider;

  private Provider<StrengthProvider> signalStrengthReaderProvider;

  private Provider<CellProviderSet> signalStrengthProcessorProvider;

  private Provider<pl.rendator.rfcore.signal.cell.CellRepository> cellInfoCollectorProvider;

  /**
   * Both v2 measurement types are nested in or named after the v2 MeasurementManager, so they are
   * written fully qualified to keep them apart from the imported v1 MeasurementManager.
   */
  private Provider<pl.rendator.sdk.v2.impl.MeasurementManager.MeasurementLiveData> measurementLiveDataProvider;

  private Provider<pl.rendator.sdk.v2.impl.MeasurementManager> measurementManagerV2Provider;

  private Provider<DefaultTestStateSource> testStateSourceProvider;

  private Provider<TransformedTestStateSource> transformedTestStateSourceProvider;

  private Provider<IndoorManager> indoorManagerProvider;

  private Provider<ScriptRepository> scriptRepositoryProvider;

  private Provider<SpeedtestManagerImpl> speedtestManagerV2Provider;

  private Provider<NetworkTypeProvider> networkTypeProvider;

  private Provider<CellSignalReporter> cellSignalReporterProvider;

  private Provider<PermissionChecker> permissionCheckerProvider;

  private Provider<RemoteConfig> remoteConfigProvider;

  private Provider<TelephonyInfoProvider> measurementStateSourceProvider;

  private Provider<DataConnectionSignal> signalEventHandlerProvider;

  private Provider<OverlayFactory> overlayFactoryProvider;

  private Provider<ViewEventRouter> viewEventRouterProvider;

  private Provider<GsmServiceConnector> gsmServiceConnectorProvider;

  private Provider<LocationProvider> locationProvider;

  private Provider<MeasurementDatabase> measurementDatabaseProvider;

  private Provider<ParseSessionManager> parseSessionManagerProvider;

  private Provider<ObjectIdFetcher> objectIdFetcherProvider;

  private Provider<MeasurementExporter> measurementExporterProvider;

  private Provider<TestManager> testManagerProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<ParseTemplate> parseTemplateProvider;

  private Provider<Scheduler2> measurementSchedulerProvider;

  private Provider<LiveController> liveControllerProvider;

  private Provider<AutoSaveManager> autoSaveManagerProvider;

  private Provider<TargetResolver> targetResolverProvider;

  private Provider<AppSettings> appSettingsProvider;

  private Provider<FeedbackReporter> feedbackReporterProvider;

  private Provider<SdkFactory> sdkFactoryProvider;

  private Provider<UserManager> userManagerProvider;

  private Provider<MeasurementManager> measurementManagerProvider;

  private Provider<BuildInfo> buildInfoProvider;

  private Provider<Context> contextProvider;

  private Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  private Provider<SubscriptionManager> subscriptionManagerProvider;

  private Provider<DefaultReflector> defaultReflectorProvider;

  /**
   * Raw-typed, like cachingReflectorProvider, so nothing checks the element type here;
   * getReflector casts the caching one back to Reflector.
   */
  private Provider methodHandleReflectorProvider;

  private Provider<Reflector> reflectorProvider;

  private Provider cachingReflectorProvider;

  private Provider<Scheduler> schedulerProvider;

  private Provider<MainThreadPoster> mainThreadPosterProvider;

  private Provider<SubscriptionChangeMonitor> subscriptionChangeMonitorProvider;

  private Provider<SubscriptionMonitor> subscriptionMonitorProvider;

  private Provider<SubscriptionIdSource> subscriptionIdSourceProvider;

  private Provider<TelephonyManager> telephonyManagerProvider;

  private Provider<LiveDataTransforms> liveDataTransformsProvider;

  private Provider<SignalSourceRepository> signalSourceRepositoryProvider;

  private Provider<SignalStore> signalStoreProvider;

  private Provider<ServiceStateMonitor2> serviceStateTrackerProvider;

  private Provider<ServiceStateMonitor> serviceStateMonitorProvider;

  /**
   * Filled with a ConfigProvider, which asks the LoggerProvider dependency for a Logger again on
   * every get instead of caching it.
   */
  private Provider<Logger> loggerProvider;

  private Provider<SpeedtestManager> speedtestManagerProvider;

  private Provider<BillingApi> billingApiProvider;

  private final DaggerRfComponent self = this;

  /**
   * Kept after construction because getVoid calls provideVoid on this module object directly.
   */
  private final SignalModule networkModule;

  /**
   * Kept so getters such as getContext, getBuildInfo and getStreamingTest can call the module's
   * static provide methods directly instead of going through contextProvider or buildInfoProvider.
   */
  private final AppModule appModule;

  /**
   * Used by getters that call MainSchedulerFactory.provideMainScheduler directly, for example
   * getMainThreadPoster and getFeedbackReporter.
   */
  private final SchedulerModule signalModule;

  /**
   * Source of the ActionListener; getActionListener asks it on each call and keeps nothing.
   */
  private final ActionSource storageComponent;

  private final LoggerProvider configComponent;

  /**
   * Private, so instances come only from Builder.build, which has already checked the required
   * arguments and filled in the two defaults.
   */
  private DaggerRfComponent(AppModule appModuleParam, SchedulerModule signalModuleParam,
      SignalModule networkModuleParam, ActionSource storageComponentParam,
      LoggerProvider configComponentParam) {
    this.networkModule = networkModuleParam;
    this.appModule = appModuleParam;
    this.signalModule = signalModuleParam;
    this.storageComponent = storageComponentParam;
    this.configComponent = configComponentParam;
    // Every provider field is null until this call returns, so no getter may run before
    // construction finishes.
    initialize(appModuleParam, signalModuleParam, networkModuleParam, storageComponentParam, configComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a fresh LiveDataTransforms over a fresh MainThreadPoster on each call; nothing here
   * reuses the result.
   */
  private LiveDataTransforms newSignalLocator() {
    return new LiveDataTransforms(getMainThreadPoster());
  }

  /**
   * Combines the memoised SignalSourceRepository and SignalStore with a new LiveDataTransforms. It
   * is called only from getVoid, so each getVoid call produces a separate CellInfoSource over the
   * same shared repository and store.
   */
  private CellInfoSource newSignalReader() {
    return new CellInfoSource(signalSourceRepositoryProvider.get(), signalStoreProvider.get(), newSignalLocator());
  }

  /**
   * Wraps the memoised PermissionChecker in a new PermissionManager each time, so callers of
   * getPermissionManager get distinct wrappers around one checker.
   */
  private PermissionManager newPermissionManager() {
    return new PermissionManager(permissionCheckerProvider.get());
  }

  /**
   * Assigns the provider fields in an order where each factory's inputs are already assigned. A
   * create method receives the Provider reference it is passed, so passing a field that is still
   * null would leave that factory holding null and fail only later, on get. Place a new binding
   * after every provider it takes.
   */
  private void initialize(final AppModule appModuleParam, final SchedulerModule signalModuleParam,
      final SignalModule networkModuleParam, final ActionSource storageComponentParam,
      final LoggerProvider configComponentParam) {
    // Neither provider is memoised; the component does not cache their values, and the matching
    // getters bypass them and read the module directly.
    this.buildInfoProvider = AppConfigFactory.create(appModuleParam);
    this.contextProvider = ContextFactory.create(appModuleParam);
    this.localBroadcastManagerProvider = LocalBroadcastManagerFactory.create(contextProvider);
    this.subscriptionManagerProvider = SubscriptionManagerFactory.create(contextProvider);
    // DoubleCheck.provider memoises the first get, so each wrapped binding yields one instance for
    // the life of this component. getInstance factories take no inputs.
    this.defaultReflectorProvider = DoubleCheck.provider(DefaultReflectorFactory.getInstance());
    this.methodHandleReflectorProvider = DoubleCheck.provider(MethodHandleReflectorFactory.getInstance());
    // ReflectorProvideFactory receives BuildInfo plus three candidate reflectors. Only the default
    // and method-handle candidates are memoised; the plain one comes straight from its factory.
    this.reflectorProvider = ReflectorProvideFactory.create(buildInfoProvider, defaultReflectorProvider, methodHandleReflectorProvider, PlainReflectorFactory.getInstance());
    // The memoised caching reflector is the one passed to every reflective consumer below and
    // returned by getReflector. None of them receives reflectorProvider directly.
    this.cachingReflectorProvider = DoubleCheck.provider(CachingReflectorFactory.create(reflectorProvider));
    // The scheduler comes from the SchedulerModule held in signalModule; mainThreadPosterProvider
    // and the cell sources below are built on it.
    this.schedulerProvider = MainSchedulerFactory.create(signalModuleParam);
    this.mainThreadPosterProvider = MainThreadPosterFactory.create(schedulerProvider);
    // Both subscription monitors receive identical inputs and are memoised separately.
    // SubscriptionSourceFactory on the next binding takes both, together with BuildInfo and an id
    // holder.
    this.subscriptionChangeMonitorProvider = DoubleCheck.provider(SubscriptionChangeMonitorFactory.create(contextProvider, localBroadcastManagerProvider, subscriptionManagerProvider, cachingReflectorProvider, mainThreadPosterProvider, schedulerProvider));
    this.subscriptionMonitorProvider = DoubleCheck.provider(SubscriptionMonitorFactory.create(contextProvider, localBroadcastManagerProvider, subscriptionManagerProvider, cachingReflectorProvider, mainThreadPosterProvider, schedulerProvider));
    this.subscriptionIdSourceProvider = SubscriptionSourceFactory.create(buildInfoProvider, subscriptionChangeMonitorProvider, subscriptionMonitorProvider, SubscriptionIdHolderFactory.getInstance());
    this.telephonyManagerProvider = TelephonyManagerFactory.create(contextProvider);
    this.liveDataTransformsProvider = LiveDataTransformsFactory.create(mainThreadPosterProvider);
    // The one SignalSourceRepository is shared by the service-state, strength, cell-source,
    // reporter and data-signal bindings below, and by newSignalReader.
    this.signalSourceRepositoryProvider = DoubleCheck.provider(SignalSourceRepositoryFactory.create(subscriptionIdSourceProvider, telephonyManagerProvider, liveDataTransformsProvider));
    // The memoised SignalStore is passed to many bindings below and returned by getSignalStore, so
    // all of them and outside callers work against one store.
    this.signalStoreProvider = DoubleCheck.provider(SignalStoreFactory.create(cachingReflectorProvider));
    this.serviceStateTrackerProvider = DoubleCheck.provider(ServiceStateMonitorFactory2.create(signalSourceRepositoryProvider, signalStoreProvider));
    this.serviceStateMonitorProvider = DoubleCheck.provider(ServiceStateMonitorFactory.create(serviceStateTrackerProvider, liveDataTransformsProvider, cachingReflectorProvider, signalStoreProvider, RatingEvaluatorFactory.getInstance(), buildInfoProvider));
    // Not memoised, so each consumer's get calls configComponent.getLogger again. A null result
    // raises NullPointerException through checkNotNullFromComponent.
    this.loggerProvider = new ConfigProvider(configComponentParam);
    this.systemLiveDataProvider = DoubleCheck.provider(SystemLiveDataFactory.create(contextProvider, signalStoreProvider, loggerProvider));
    this.signalStatusProvider = DoubleCheck.provider(SignalStatusFactory.create(contextProvider, buildInfoProvider, signalStoreProvider));
    this.connectivityCheckerProvider = DoubleCheck.provider(ConnectivityLiveDataFactory.create(contextProvider, signalStoreProvider));
    // The cell mapper and its per-generation mappers depend on each other, so the mapper is bound late.
    this.cellMapperProvider = new DelegateFactory<>();
    // Each mapper from here to allGenerationsProvider is built from the providers assigned just
    // before it. Several also take cellMapperProvider, which at this point is still an empty
    // delegate.
    this.fallbackCellMapperProvider = FallbackCellMapperFactory.create(cellMapperProvider);
    this.gsmLteCellInfoMapperProvider = CellFilterFactory.create(cellMapperProvider, fallbackCellMapperProvider);
    this.wcdmaCellInfoMapperProvider = CellMapperFactory.create(cellMapperProvider, gsmLteCellInfoMapperProvider);
    this.cell234Provider = CellSourceFactory2.create(wcdmaCellInfoMapperProvider);
    this.cell24Provider = CellMapperFactory2.create(cell234Provider);
    this.cell234AltProvider = CellRepositoryFactory2.create(cell24Provider);
    this.nrCellInfoMapperProvider = CellPairFactory.create(cellMapperProvider, cell234AltProvider);
    this.allGenerationsProvider = CellSummaryFactory.create(nrCellInfoMapperProvider);
    // Closes the cycle: the composite mapper receives every per-generation mapper, and they reach
    // it back through the delegate. Dagger's DelegateFactory throws if get is called before a
    // delegate is set, or if a delegate is set twice, so nothing earlier in initialize may read
    // cellMapperProvider.
    DelegateFactory.setDelegate(cellMapperProvider, CellManagerFactory.create(buildInfoProvider, gsmLteCellInfoMapperProvider, wcdmaCellInfoMapperProvider, cell234Provider, cell24Provider, cell234AltProvider, nrCellInfoMapperProvider, allGenerationsProvider));
    // The three cell-info sources share the repository and scheduler. CellStrategyFactory receives
    // all of them plus BuildInfo, so it has every variant available to pick from.
    this.pollingCellInfoSourceProvider = CellInfoSourceFactory.create(signalSourceRepositoryProvider, schedulerProvider);
    this.telephonyCellInfoSourceProvider = TelephonyCellInfoSourceFactory.create(contextProvider, signalSourceRepositoryProvider, schedulerProvider);
    this.timestampCellInfoSourceProvider = TimestampCellInfoSourceFactory.create(contextProvider, signalSourceRepositoryProvider, schedulerProvider);
    this.compositeCellInfoSourceProvider = CellStrategyFactory.create(buildInfoProvider, pollingCellInfoSourceProvider, telephonyCellInfoSourceProvider, timestampCellInfoSourceProvider);
    // Memoised, so the one CellRepository built on first use serves the CellSource instances and
    // the collector below.
    this.cellRepositoryProvider = DoubleCheck.provider(CellRepositoryFactory.create(compositeCellInfoSourceProvider, cellMapperProvider, liveDataTransformsProvider));
    // This is unscoped, so every consumer gets its own CellSource. All of them sit over the one
    // shared CellRepository and cell mapper.
    this.cellStoreProvider = CellStoreFactory.create(cellRepositoryProvider, cellMapperProvider, liveDataTransformsProvider);
    // The strength monitor is memoised and feeds both the legacy and modern strength providers.
    // The legacy one also takes the caching reflector.
    this.signalStrengthMonitorProvider = DoubleCheck.provider(SignalStrengthMonitorFactory.create(signalSourceRepositoryProvider, signalStoreProvider));
    this.reflectiveSignalStrengthReaderProvider = LegacyStrengthProviderFactory.create(signalStrengthMonitorProvider, cachingReflectorProvider);
    this.defaultSignalStrengthReaderProvider = ModernStrengthProviderFactory.create(signalStrengthMonitorProvider);
    // CellSourceFactory receives BuildInfo together with the legacy and modern providers;
    // CellProviderSetFactory then builds on the resulting StrengthProvider.
    this.signalStrengthReaderProvider = CellSourceFactory.create(buildInfoProvider, reflectiveSignalStrengthReaderProvider, defaultSignalStrengthReaderProvider);
    this.signalStrengthProcessorProvider = CellProviderSetFactory.create(signalStrengthReaderProvider);
    // The memoised collector draws on the store, mapper, an unwrapped CellSource, the strength
    // processor and the service-state monitor. It is one of the objects getVoid forces into
    // existence.
    this.cellInfoCollectorProvider = DoubleCheck.provider(pl.rendator.rfcore.signal.cell.CellRepositoryFactory.create(signalStoreProvider, cellMapperProvider, cellStoreProvider, signalStrengthProcessorProvider, liveDataTransformsProvider, serviceStateMonitorProvider));
    // RatingEvaluatorFactory.getInstance() is unscoped, so this consumer and the others that use it
    // each get their own evaluator.
    this.networkTypeProvider = DoubleCheck.provider(NetworkTypeProviderFactory.create(signalSourceRepositoryProvider, signalStoreProvider, RatingEvaluatorFactory.getInstance(), liveDataTransformsProvider, cellStoreProvider));
    // One CellSignalReporter is shared by the test manager, parse template, live controller,
    // target resolver and v1 measurement manager, and is returned by getCellSignalReporter.
    this.cellSignalReporterProvider = DoubleCheck.provider(CellSignalReporterFactory.create(signalStoreProvider, signalSourceRepositoryProvider, mainThreadPosterProvider));
    this.permissionCheckerProvider = DoubleCheck.provider(PermissionCheckerFactory.getInstance());
    this.remoteConfigProvider = DoubleCheck.provider(RemoteConfigFactory.create());
    this.measurementStateSourceProvider = DoubleCheck.provider(TelephonyInfoProviderFactory.create(contextProvider, cachingReflectorProvider, BackgroundTaskRunnerFactory.getInstance()));
    this.signalEventHandlerProvider = DoubleCheck.provider(DataSignalFactory.create(signalStoreProvider, signalSourceRepositoryProvider, mainThreadPosterProvider));
    this.overlayFactoryProvider = DoubleCheck.provider(OverlayFactoryProvider.create(contextProvider, permissionCheckerProvider));
    this.viewEventRouterProvider = DoubleCheck.provider(ViewEventRouterFactory.create(overlayFactoryProvider));
    // The constructor reference itself serves as the Provider. Under DoubleCheck, the no-argument
    // BillingApi constructor therefore runs once, on the first getBillingApi.
    this.billingApiProvider = DoubleCheck.provider(BillingApi::new);
    this.gsmServiceConnectorProvider = DoubleCheck.provider(GsmServiceConnectorFactory.create(buildInfoProvider, contextProvider, schedulerProvider, signalStoreProvider));
    this.locationProvider = DoubleCheck.provider(LocationProviderFactory.create(contextProvider));
    // The database is memoised, but measurementExporterProvider is not. Every exporter built
    // through it, and each one from getMeasurementExporter, sits over the same
    // MeasurementDatabase.
    this.measurementDatabaseProvider = DoubleCheck.provider(MeasurementDatabaseProvider.create(contextProvider));
    this.parseSessionManagerProvider = DoubleCheck.provider(SessionManagerFactory.create(contextProvider, signalStoreProvider));
    this.objectIdFetcherProvider = DoubleCheck.provider(ObjectIdFetcherFactory.create(remoteConfigProvider, parseSessionManagerProvider));
    this.measurementExporterProvider = MeasurementExporterFactory.create(contextProvider, measurementDatabaseProvider);
    // TargetFetcherFactory builds the TestManager, so all eight inputs listed here must already be
    // assigned. The TestManager is later read by the scheduler, live controller, target resolver,
    // test state source and indoor manager.
    this.testManagerProvider = DoubleCheck.provider(TargetFetcherFactory.create(remoteConfigProvider, localBroadcastManagerProvider, locationProvider, mainThreadPosterProvider, cellSignalReporterProvider, measurementExporterProvider, parseSessionManagerProvider, signalStoreProvider));
    this.sharedPreferencesProvider = SharedPreferencesFactory.create(contextProvider);
    this.parseTemplateProvider = DoubleCheck.provider(ParseTemplateFactory.create(remoteConfigProvider, cellSignalReporterProvider, signalStoreProvider));
    // Scheduler2 depends on testManagerProvider and parseTemplateProvider, which is why both are
    // assigned above it.
    this.measurementSchedulerProvider = DoubleCheck.provider(SchedulerFactory.create(testManagerProvider, localBroadcastManagerProvider, locationProvider, sharedPreferencesProvider, schedulerProvider, parseTemplateProvider));
    this.liveControllerProvider = DoubleCheck.provider(LiveControllerFactory.create(remoteConfigProvider, localBroadcastManagerProvider, objectIdFetcherProvider, testManagerProvider, measurementSchedulerProvider, cellSignalReporterProvider, parseTemplateProvider, parseSessionManagerProvider));
    this.autoSaveManagerProvider = DoubleCheck.provider(AutoSaveManagerFactory.create(remoteConfigProvider, localBroadcastManagerProvider, sharedPreferencesProvider));
    this.targetResolverProvider = DoubleCheck.provider(TargetResolverFactory.create(remoteConfigProvider, locationProvider, testManagerProvider, cellSignalReporterProvider));
    // Not memoised and read only by SdkFactory; getAppSettings does not use it and constructs its
    // own AppSettings.
    this.appSettingsProvider = AppSettingsFactory.create(contextProvider);
    // Unwrapped and read only by the SdkFactory binding; getFeedbackReporter builds a separate
    // reporter instead.
    this.feedbackReporterProvider = FeedbackReporterFactory.create(contextProvider, remoteConfigProvider, schedulerProvider, measurementStateSourceProvider);
    this.sdkFactoryProvider = DoubleCheck.provider(SdkFactory_Factory.create(buildInfoProvider, appSettingsProvider, liveControllerProvider, autoSaveManagerProvider, remoteConfigProvider, feedbackReporterProvider));
    this.userManagerProvider = DoubleCheck.provider(ParserStoreFactory.create(parseSessionManagerProvider, signalStoreProvider));
    this.measurementManagerProvider = DoubleCheck.provider(MeasurementManager_Factory.create(gsmServiceConnectorProvider, remoteConfigProvider, viewEventRouterProvider, overlayFactoryProvider, cellSignalReporterProvider));
    this.speedtestManagerProvider = DoubleCheck.provider(SpeedtestManager_Factory.create(gsmServiceConnectorProvider, viewEventRouterProvider, overlayFactoryProvider, measurementSchedulerProvider, testManagerProvider, parseTemplateProvider, TestTypeMapperFactory.getInstance()));
    // The v1 MeasurementManager provider is passed as a raw Provider here and in the next binding,
    // so the one memoised v1 manager underlies both the v2 live data and the v2 manager.
    this.measurementLiveDataProvider = DoubleCheck.provider(MeasurementLiveDataFactory.create(localBroadcastManagerProvider, (Provider) measurementManagerProvider));
    this.measurementManagerV2Provider = DoubleCheck.provider(pl.rendator.sdk.v2.impl.MeasurementManagerFactory.create((Provider) measurementManagerProvider, measurementLiveDataProvider, signalStoreProvider));
    this.testStateSourceProvider = DoubleCheck.provider(DefaultTestStateSourceFactory.create(testManagerProvider));
    // Not memoised, but it wraps the memoised DefaultTestStateSource, so every transformed source
    // reads the same underlying state.
    this.transformedTestStateSourceProvider = TransformedTestStateSourceFactory.create(testStateSourceProvider);
    // The indoor manager and script repository are unwrapped and read only by the memoised v2
    // speedtest binding below.
    this.indoorManagerProvider = IndoorManagerFactory.create(parseTemplateProvider, parseSessionManagerProvider, testManagerProvider, mainThreadPosterProvider, RatingEvaluatorFactory.getInstance(), remoteConfigProvider, signalStoreProvider);
    this.scriptRepositoryProvider = ScriptRepositoryFactory.create(parseTemplateProvider, parseSessionManagerProvider);
    // TestTypeMapperFactory.getInstance() is called here and for the v1 speedtest manager, giving two
    // separate mappers.
    this.speedtestManagerV2Provider = DoubleCheck.provider(SpeedtestManagerImpl_Factory.create(appSettingsProvider, speedtestManagerProvider, transformedTestStateSourceProvider, ScoreCalculatorFactory.getInstance(), indoorManagerProvider, scriptRepositoryProvider, TestTypeMapperFactory.getInstance(), RatingEvaluatorFactory.getInstance(), parseSessionManagerProvider, parseTemplateProvider, remoteConfigProvider, liveDataTransformsProvider, signalStoreProvider));
  }

  /**
   * Builds a new UdpPingTest on every call; the component keeps no reference to it.
   */
  @Override
  public UdpPingTest getDetector() {
    return new UdpPingTest();
  }

  @Override
  public UpDownTest getUpDownTest() {
    return new UpDownTest();
  }

  /**
   * Each call creates its own PlaybackStats and HttpStatusReader, so a GET probe never shares that
   * state with another probe or with a POST probe.
   */
  @Override
  public HttpGetTest getHttpGetTest() {
    return new HttpGetTest(new PlaybackStats(), new HttpStatusReader());
  }

  @Override
  public HttpPostTest getHttpPostTest() {
    return new HttpPostTest(new PlaybackStats(), new HttpStatusReader());
  }

  /**
   * Both handshakes likewise get a fresh PlaybackStats per call.
   */
  @Override
  public DownloadHandshake getDownloadHandshake() {
    return new DownloadHandshake(new PlaybackStats());
  }

  @Override
  public UploadHandshake getUploadHandshake() {
    return new UploadHandshake(new PlaybackStats());
  }

  /**
   * Reads Context and the main scheduler straight from the modules but takes the memoised
   * ViewEventRouter, so every StreamingTest shares one router.
   */
  @Override
  public StreamingTest getStreamingTest() {
    return new StreamingTest(ContextFactory.provideContext(appModule), viewEventRouterProvider.get(), MainSchedulerFactory.provideMainScheduler(signalModule));
  }

  @Override
  public SdkFactory getSdkFactory() {
    return sdkFactoryProvider.get();
  }

  @Override
  public IPermissionManager getPermissionManager() {
    return newPermissionManager();
  }

  @Override
  public IUserManager getUserManager() {
    return userManagerProvider.get();
  }

  @Override
  public IMeasurementManager getMeasurementManager() {
    return measurementManagerProvider.get();
  }

  @Override
  public ISpeedtestManager getSpeedtestManager() {
    return speedtestManagerProvider.get();
  }

  @Override
  public pl.rendator.sdk.v2.IMeasurementManager getMeasurementManagerV2() {
    return measurementManagerV2Provider.get();
  }

  @Override
  public pl.rendator.sdk.v2.ISpeedtestManager getSpeedtestManagerV2() {
    return speedtestManagerV2Provider.get();
  }

  /**
   * Java evaluates the arguments left to right, so the service-state monitor is built first, and
   * each memoised get also builds whatever that object depends on. Later calls return the same
   * singletons, with a fresh CellInfoSource each time.
   */
  @Override
  public Void getVoid() {
    return networkModule.provideVoid(serviceStateMonitorProvider.get(), systemLiveDataProvider.get(), signalStatusProvider.get(), connectivityCheckerProvider.get(), cellInfoCollectorProvider.get(), signalStrengthMonitorProvider.get(), newSignalReader(), networkTypeProvider.get());
  }

  /**
   * Sets Parse up against the configured server and creates the signal graph.
   */
  @Override
  public void start() {
    // Parse initialisation runs before the signal graph is created; if initParse throws, getVoid
    // is not reached.
    ParseUtils.initParse(getContext());
    getVoid();
  }

  @Override
  public CellSignalReporter getCellSignalReporter() {
    return cellSignalReporterProvider.get();
  }

  @Override
  public PermissionChecker getPermissionChecker() {
    return permissionCheckerProvider.get();
  }

  /**
   * The cast is needed because cachingReflectorProvider is raw-typed; it relies on
   * CachingReflectorFactory producing a Reflector.
   */
  @Override
  public Reflector getReflector() {
    return (Reflector) cachingReflectorProvider.get();
  }

  /**
   * Calls the module each time rather than buildInfoProvider, so no BuildInfo is cached by the
   * component.
   */
  @Override
  public BuildInfo getBuildInfo() {
    return AppConfigFactory.provideAppConfig(appModule);
  }

  /**
   * Builds a new AppSettings over the module's Context on each call.
   */
  @Override
  public AppSettings getAppSettings() {
    return new AppSettings(ContextFactory.provideContext(appModule));
  }

  @Override
  public Context getContext() {
    return ContextFactory.provideContext(appModule);
  }

  @Override
  public RemoteConfig getRemoteConfig() {
    return remoteConfigProvider.get();
  }

  /**
   * Calls the module's static provide methods directly for Context and the scheduler, unlike the
   * unwrapped feedbackReporterProvider used by SdkFactory.
   */
  @Override
  public FeedbackReporter getFeedbackReporter() {
    // Each call builds a new FeedbackReporter over the shared RemoteConfig and
    // TelephonyInfoProvider singletons.
    return new FeedbackReporter(ContextFactory.provideContext(appModule), remoteConfigProvider.get(), MainSchedulerFactory.provideMainScheduler(signalModule), measurementStateSourceProvider.get());
  }

  @Override
  public SignalStore getSignalStore() {
    return signalStoreProvider.get();
  }

  /**
   * checkNotNullFromComponent throws NullPointerException if the dependency returns null. Nothing
   * is cached, so each call asks storageComponent again.
   */
  @Override
  public ActionListener getActionListener() {
    return Preconditions.checkNotNullFromComponent(storageComponent.getActionListener());
  }

  /**
   * Same null rule as getActionListener; the Logger comes fresh from configComponent on every
   * call.
   */
  @Override
  public Logger getLogger() {
    return Preconditions.checkNotNullFromComponent(configComponent.getLogger());
  }

  @Override
  public GsmServiceConnector getGsmServiceConnector() {
    return gsmServiceConnectorProvider.get();
  }

  @Override
  public LocationProvider getLocationProvider() {
    return locationProvider.get();
  }

  @Override
  public MeasurementDatabase getMeasurementDatabase() {
    return measurementDatabaseProvider.get();
  }

  /**
   * Builds a new exporter each call, but over the memoised MeasurementDatabase.
   */
  @Override
  public MeasurementExporter getMeasurementExporter() {
    return new MeasurementExporter(ContextFactory.provideContext(appModule), measurementDatabaseProvider.get());
  }

  /**
   * Builds a new parser over the shared SignalStore on each call.
   */
  @Override
  public SignalConditionParser getSignalConditionParser() {
    return new SignalConditionParser(signalStoreProvider.get());
  }

  /**
   * Builds a new MainThreadPoster over the module's main scheduler on each call; newSignalLocator
   * relies on this.
   */
  @Override
  public MainThreadPoster getMainThreadPoster() {
    return new MainThreadPoster(MainSchedulerFactory.provideMainScheduler(signalModule));
  }

  /**
   * Each call goes through the module's static provide method with the module's Context; nothing
   * is cached here.
   */
  @Override
  public SharedPreferences getSharedPreferences() {
    return SharedPreferencesFactory.provideSharedPreferences(ContextFactory.provideContext(appModule));
  }

  @Override
  public LiveController getLiveController() {
    return liveControllerProvider.get();
  }

  @Override
  public TestManager getTestManager() {
    return testManagerProvider.get();
  }

  @Override
  public AutoSaveManager getAutoSaveManager() {
    return autoSaveManagerProvider.get();
  }

  @Override
  public ParseTemplate getParseTemplate() {
    return parseTemplateProvider.get();
  }

  @Override
  public TargetResolver getTargetResolver() {
    return targetResolverProvider.get();
  }

  @Override
  public Scheduler2 getScheduler2() {
    return measurementSchedulerProvider.get();
  }

  @Override
  public BillingApi getBillingApi() {
    return billingApiProvider.get();
  }

  /**
   * Builds a new PingTest per call, like the other probe getters.
   */
  @Override
  public PingTest getPingTest() {
    return new PingTest();
  }

  /**
   * Adapts the LoggerProvider dependency to a raw Provider. get returns Object, so consumers rely
   * on the result being a Logger without a type check.
   */
  private static final class ConfigProvider implements Provider {
    private final LoggerProvider config;

    ConfigProvider(LoggerProvider config) {
      this.config = config;
    }

    /**
     * Throws NullPointerException when the dependency hands back a null Logger, instead of passing
     * null into the graph.
     */
    public Logger provideConfig() {
      return Preconditions.checkNotNullFromComponent(config.getLogger());
    }

    @Override
    public Object get() {
      return provideConfig();
    }
  }

  /**
   * Collects the constructor arguments. Only appModule, storageComponent and configComponent have
   * setters, so the SchedulerModule and SignalModule always come from the defaults filled in by
   * build.
   */
  public static final class Builder {
    private AppModule appModule;

    private SchedulerModule signalModule;

    private SignalModule networkModule;

    private ActionSource storageComponent;

    private LoggerProvider configComponent;

    private Builder() {
    }

    /**
     * Checks run in order: appModule first, then storageComponent and configComponent. A missing
     * one makes Dagger's checkBuilderRequirement throw IllegalStateException naming that class.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // With no setter for these two fields they are always null here, so build creates a new
      // SchedulerModule and SignalModule for every component.
      if (signalModule == null) {
        this.signalModule = new SchedulerModule();
      }
      if (networkModule == null) {
        this.networkModule = new SignalModule();
      }
      Preconditions.checkBuilderRequirement(storageComponent, ActionSource.class);
      Preconditions.checkBuilderRequirement(configComponent, LoggerProvider.class);
      return new DaggerRfComponent(appModule, signalModule, networkModule, storageComponent, configComponent);
    }

    public Builder storageComponent(ActionSource storageComponent) {
      // checkNotNull throws NullPointerException at once on null, so a missing value shows up at
      // the setter rather than in build. Calling a setter twice keeps the later value.
      this.storageComponent = Preconditions.checkNotNull(storageComponent);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder configComponent(LoggerProvider configComponent) {
      this.configComponent = Preconditions.checkNotNull(configComponent);
      return this;
    }
  }
}
