/*
 * Dagger factory for MeasurementManager: it holds one Provider per constructor dependency and, on
 * each get(), asks every provider for a value and passes the five results to the constructor
 * through newInstance. It keeps no instance itself, so each get() yields a new MeasurementManager;
 * create() and newInstance() are static entry points that build a factory from providers or a
 * manager from ready dependencies.
 */
package pl.rendator.sdk.v1.factory;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.ViewEventRouter;
import pl.rendator.rfcore.overlay.OverlayFactory;
import pl.rendator.rfcore.service.GsmServiceConnector;
import pl.rendator.rfcore.signal.CellSignalReporter;

public final class MeasurementManager_Factory implements Factory<MeasurementManager> {
    private final Provider<GsmServiceConnector> serviceProvider;

    private final Provider<RemoteConfig> coreProvider;

    private final Provider<ViewEventRouter> binderProvider;

    private final Provider<OverlayFactory> activityTrackerProvider;

    private final Provider<CellSignalReporter> signalSnapshotsProvider;

    public MeasurementManager_Factory(
            Provider<GsmServiceConnector> serviceProvider,
            Provider<RemoteConfig> coreProvider,
            Provider<ViewEventRouter> binderProvider,
            Provider<OverlayFactory> activityTrackerProvider,
            Provider<CellSignalReporter> signalSnapshotsProvider) {
        this.serviceProvider = serviceProvider;
        this.coreProvider = coreProvider;
        this.binderProvider = binderProvider;
        this.activityTrackerProvider = activityTrackerProvider;
        this.signalSnapshotsProvider = signalSnapshotsProvider;
    }

    @Override
    public MeasurementManager get() {
        // Providers are resolved at call time in constructor order, so each provider's own scoping
        // decides whether a dependency is shared.
        return newInstance(serviceProvider.get(), coreProvider.get(), binderProvider.get(), activityTrackerProvider.get(), signalSnapshotsProvider.get());
    }

    public static MeasurementManager_Factory create(
            Provider<GsmServiceConnector> serviceProvider,
            Provider<RemoteConfig> coreProvider,
            Provider<ViewEventRouter> binderProvider,
            Provider<OverlayFactory> activityTrackerProvider,
            Provider<CellSignalReporter> signalSnapshotsProvider) {
        return new MeasurementManager_Factory(serviceProvider, coreProvider, binderProvider, activityTrackerProvider, signalSnapshotsProvider);
    }

    public static MeasurementManager newInstance(
            GsmServiceConnector service,
            RemoteConfig core,
            ViewEventRouter binder,
            OverlayFactory activityTracker,
            CellSignalReporter signalSnapshots) {
        // Argument order must match the MeasurementManager constructor: service, config, router,
        // overlay factory, signal reporter.
        return new MeasurementManager(service, core, binder, activityTracker, signalSnapshots);
    }
}
