/*
 * Dagger factory for SpeedtestManager that holds one Provider per constructor dependency, seven in
 * all. get() resolves each provider on every call and passes the results to newInstance, which
 * calls the constructor, so the factory itself never caches a manager. The static create() builds
 * a factory from providers, and newInstance() builds a manager from dependencies the caller
 * already holds.
 */
package pl.rendator.sdk.v1.factory;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.ViewEventRouter;
import pl.rendator.rfcore.overlay.OverlayFactory;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.scheduler.Scheduler2;
import pl.rendator.rfcore.service.GsmServiceConnector;
import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.sdk.v2.impl.TestTypeMapper;

public final class SpeedtestManager_Factory implements Factory<SpeedtestManager> {
    /**
     * Provider fields follow constructor parameter order; each is resolved only when get() runs.
     */
    private final Provider<GsmServiceConnector> serviceProvider;

    private final Provider<ViewEventRouter> testRegistryProvider;

    private final Provider<OverlayFactory> activityTrackerProvider;

    private final Provider<Scheduler2> schedulerProvider;

    private final Provider<TestManager> testRunnerProvider;

    private final Provider<ParseTemplate> templateCreatorProvider;

    private final Provider<TestTypeMapper> parseSettingsProvider;

    public SpeedtestManager_Factory(
            Provider<GsmServiceConnector> serviceProvider,
            Provider<ViewEventRouter> testRegistryProvider,
            Provider<OverlayFactory> activityTrackerProvider,
            Provider<Scheduler2> schedulerProvider,
            Provider<TestManager> testRunnerProvider,
            Provider<ParseTemplate> templateCreatorProvider,
            Provider<TestTypeMapper> parseSettingsProvider) {
        this.serviceProvider = serviceProvider;
        this.testRegistryProvider = testRegistryProvider;
        this.activityTrackerProvider = activityTrackerProvider;
        this.schedulerProvider = schedulerProvider;
        this.testRunnerProvider = testRunnerProvider;
        this.templateCreatorProvider = templateCreatorProvider;
        this.parseSettingsProvider = parseSettingsProvider;
    }

    @Override
    public SpeedtestManager get() {
        // Every get() asks all seven providers again, so whether a dependency is shared depends on
        // how its provider is scoped.
        return newInstance(serviceProvider.get(), testRegistryProvider.get(), activityTrackerProvider.get(), schedulerProvider.get(), testRunnerProvider.get(), templateCreatorProvider.get(), parseSettingsProvider.get());
    }

    public static SpeedtestManager_Factory create(
            Provider<GsmServiceConnector> serviceProvider,
            Provider<ViewEventRouter> testRegistryProvider,
            Provider<OverlayFactory> activityTrackerProvider,
            Provider<Scheduler2> schedulerProvider,
            Provider<TestManager> testRunnerProvider,
            Provider<ParseTemplate> templateCreatorProvider,
            Provider<TestTypeMapper> parseSettingsProvider) {
        // Static alternative to the constructor, taking the same providers in the same order.
        return new SpeedtestManager_Factory(serviceProvider, testRegistryProvider, activityTrackerProvider, schedulerProvider, testRunnerProvider, templateCreatorProvider, parseSettingsProvider);
    }

    public static SpeedtestManager newInstance(
            GsmServiceConnector service,
            ViewEventRouter testRegistry,
            OverlayFactory activityTracker,
            Scheduler2 scheduler,
            TestManager testRunner,
            ParseTemplate templateCreator,
            TestTypeMapper parseSettings) {
        // Argument order must match the SpeedtestManager constructor: service, router, overlay
        // factory, scheduler, test manager, template creator, type mapper.
        return new SpeedtestManager(service, testRegistry, activityTracker, scheduler, testRunner, templateCreator, parseSettings);
    }
}
