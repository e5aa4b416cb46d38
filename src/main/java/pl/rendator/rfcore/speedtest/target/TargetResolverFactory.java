/*
 * Supplies TargetResolver objects to a dependency-injection graph through the dagger Factory
 * interface. It stores four providers. Each get() goes through createResolver, which pulls one
 * value from each provider and passes them to the static newInstance, the only caller of the
 * TargetResolver constructor here. The static create method returns a factory wired the same way.
 */
package pl.rendator.rfcore.speedtest.target;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.b.testmanager.TestManager;

/**
 * The factory keeps no instance itself: each get() constructs a new TargetResolver.
 */
public final class TargetResolverFactory implements Factory<TargetResolver> {
    private final Provider<RemoteConfig> contextProvider;
    private final Provider<LocationProvider> locationProvider;
    private final Provider<TestManager> fetcherProvider;
    private final Provider<CellSignalReporter> signalProvider;

    public TargetResolverFactory(Provider<RemoteConfig> contextProvider,
                                 Provider<LocationProvider> locationProvider,
                                 Provider<TestManager> fetcherProvider,
                                 Provider<CellSignalReporter> signalProvider) {
        this.contextProvider = contextProvider;
        this.locationProvider = locationProvider;
        this.fetcherProvider = fetcherProvider;
        this.signalProvider = signalProvider;
    }

    /**
     * Argument order follows the TargetResolver constructor, which takes the RemoteConfig first.
     */
    public static TargetResolver newInstance(RemoteConfig context,
                                             LocationProvider locationProvider,
                                             TestManager fetcher,
                                             CellSignalReporter signalManager) {
        return new TargetResolver(context, locationProvider, fetcher, signalManager);
    }

    /**
     * Static counterpart of the constructor that passes the four providers through unchanged.
     */
    public static TargetResolverFactory create(Provider<RemoteConfig> contextProvider,
                                               Provider<LocationProvider> locationProvider,
                                               Provider<TestManager> fetcherProvider,
                                               Provider<CellSignalReporter> signalProvider) {
        return new TargetResolverFactory(contextProvider, locationProvider,
                fetcherProvider, signalProvider);
    }

    /**
     * Resolves the providers in field order. An exception from any of them propagates before a
     * TargetResolver is built.
     */
    public TargetResolver createResolver() {
        return newInstance(contextProvider.get(), locationProvider.get(),
                fetcherProvider.get(), signalProvider.get());
    }

    @Override
    public TargetResolver get() {
        return createResolver();
    }
}
