/*
 * Dagger factory that builds a GsmServiceConnector from four providers. get and createInstance
 * read each provider once per call and construct a new connector every time; the factory itself
 * keeps no instance. create wraps providers into a factory, and newInstance builds a connector
 * from values already at hand.
 */
package pl.rendator.rfcore.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

public final class GsmServiceConnectorFactory implements Factory<GsmServiceConnector> {
    /**
     * Supplies the BuildInfo that the connector keeps as its config and checks for test mode.
     */
    private final Provider<BuildInfo> settingsProvider;
    private final Provider<Context> contextProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<SignalStore> signalStoreProvider;

    public GsmServiceConnectorFactory(Provider<BuildInfo> settingsProvider, Provider<Context> contextProvider, Provider<Scheduler> schedulerProvider, Provider<SignalStore> signalStoreProvider) {
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
        this.signalStoreProvider = signalStoreProvider;
    }

    public static GsmServiceConnector newInstance(BuildInfo settings, Context context, Scheduler scheduler, SignalStore signalStore) {
        return new GsmServiceConnector(settings, context, scheduler, signalStore);
    }

    public static GsmServiceConnectorFactory create(Provider<BuildInfo> settingsProvider, Provider<Context> contextProvider, Provider<Scheduler> schedulerProvider, Provider<SignalStore> signalStoreProvider) {
        return new GsmServiceConnectorFactory(settingsProvider, contextProvider, schedulerProvider, signalStoreProvider);
    }

    public GsmServiceConnector createInstance() {
        // Argument order follows the connector constructor: settings, context, scheduler, signal
        // store.
        return newInstance(settingsProvider.get(), contextProvider.get(), schedulerProvider.get(), signalStoreProvider.get());
    }

    @Override
    public GsmServiceConnector get() {
        return createInstance();
    }

}
