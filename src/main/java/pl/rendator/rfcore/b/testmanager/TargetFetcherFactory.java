/*
 * Supplies TestManager objects to a dependency-injection graph through the dagger Factory
 * interface. The constructor only stores eight providers, and nothing is resolved until get() is
 * called. get() delegates to createFetcher, which pulls one value from each provider and passes
 * them in a fixed order to the static newInstance, the only caller of the TestManager constructor
 * here. The static create method is an alternative to calling the constructor and returns a
 * factory wired the same way.
 */
package pl.rendator.rfcore.b.testmanager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.storage2.MeasurementExporter;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.storage.MainThreadPoster;

/**
 * Immutable once built: all eight provider fields are final and are set only in the constructor.
 */
public final class TargetFetcherFactory implements Factory<TestManager> {
    /**
     * Each provider is asked for its value on every get(), so whether two TestManager instances
     * share a dependency depends on the scope those providers were bound with.
     */
    private final Provider<RemoteConfig> configProvider;
    private final Provider<LocalBroadcastManager> broadcastManagerProvider;
    private final Provider<LocationProvider> locationProvider;
    /**
     * Some field names differ from the types they carry; for example this one yields a
     * MainThreadPoster and serverListProvider yields a MeasurementExporter. The types decide which
     * constructor argument each field feeds.
     */
    private final Provider<MainThreadPoster> locatorProvider;
    private final Provider<CellSignalReporter> signalProvider;
    private final Provider<MeasurementExporter> serverListProvider;
    private final Provider<ParseSessionManager> parserProvider;
    private final Provider<SignalStore> signalStoreProvider;

    public TargetFetcherFactory(Provider<RemoteConfig> configProvider,
                                Provider<LocalBroadcastManager> broadcastManagerProvider,
                                Provider<LocationProvider> locationProvider,
                                Provider<MainThreadPoster> locatorProvider,
                                Provider<CellSignalReporter> signalProvider,
                                Provider<MeasurementExporter> serverListProvider,
                                Provider<ParseSessionManager> parserProvider,
                                Provider<SignalStore> signalStoreProvider) {
        this.configProvider = configProvider;
        this.broadcastManagerProvider = broadcastManagerProvider;
        this.locationProvider = locationProvider;
        this.locatorProvider = locatorProvider;
        this.signalProvider = signalProvider;
        this.serverListProvider = serverListProvider;
        this.parserProvider = parserProvider;
        this.signalStoreProvider = signalStoreProvider;
    }

    /**
     * Builds a TestManager from ready values without providers. Argument order mirrors the
     * TestManager constructor, and because every parameter has a distinct type, a swapped pair
     * would not compile.
     */
    public static TestManager newInstance(RemoteConfig config,
                                          LocalBroadcastManager broadcastManager,
                                          LocationProvider locationProvider,
                                          MainThreadPoster locator,
                                          CellSignalReporter signalManager,
                                          MeasurementExporter serverList,
                                          ParseSessionManager parser,
                                          SignalStore signalStore) {
        return new TestManager(config, broadcastManager, locationProvider, locator,
            signalManager, serverList, parser, signalStore);
    }

    /**
     * Static counterpart of the constructor that passes the same eight providers through
     * unchanged.
     */
    public static TargetFetcherFactory create(Provider<RemoteConfig> configProvider,
                                              Provider<LocalBroadcastManager> broadcastManagerProvider,
                                              Provider<LocationProvider> locationProvider,
                                              Provider<MainThreadPoster> locatorProvider,
                                              Provider<CellSignalReporter> signalProvider,
                                              Provider<MeasurementExporter> serverListProvider,
                                              Provider<ParseSessionManager> parserProvider,
                                              Provider<SignalStore> signalStoreProvider) {
        return new TargetFetcherFactory(configProvider, broadcastManagerProvider, locationProvider,
            locatorProvider, signalProvider, serverListProvider, parserProvider, signalStoreProvider);
    }

    /**
     * Resolves all eight providers in field order and returns a new TestManager on each call. An
     * exception from any provider's get() propagates before the TestManager is built.
     */
    public TestManager createFetcher() {
        return newInstance(configProvider.get(), broadcastManagerProvider.get(),
                locationProvider.get(), locatorProvider.get(), signalProvider.get(),
                serverListProvider.get(), parserProvider.get(), signalStoreProvider.get());
    }

    @Override
    public TestManager get() {
        // The Factory/Provider entry point; it adds nothing beyond createFetcher.
        return createFetcher();
    }
}
