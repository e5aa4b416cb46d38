/*
 * Dagger factory for the SubscriptionIdSource binding. It resolves BuildInfo eagerly but hands the
 * three implementation providers to SubscriptionSourceModule unresolved, so only the
 * implementation matching the SDK level is constructed.
 */
package pl.rendator.rfcore.signal.subscription;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;

public final class SubscriptionSourceFactory implements Factory {
  private final Provider<BuildInfo> deviceInfoProvider;

  /**
   * Passed through as providers rather than values, because calling get() on all three here would
   * build monitors that the module then discards.
   */
  private final Provider<SubscriptionChangeMonitor> changeMonitorProvider;

  private final Provider<SubscriptionMonitor> monitorProvider;

  private final Provider<SubscriptionIdHolder> holderProvider;

  public SubscriptionSourceFactory(Provider<BuildInfo> deviceInfoProvider,
      Provider<SubscriptionChangeMonitor> changeMonitorProvider,
      Provider<SubscriptionMonitor> monitorProvider,
      Provider<SubscriptionIdHolder> holderProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
    this.changeMonitorProvider = changeMonitorProvider;
    this.monitorProvider = monitorProvider;
    this.holderProvider = holderProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public static SubscriptionIdSource provideSource(BuildInfo buildInfo,
      Provider<SubscriptionChangeMonitor> changeMonitorProvider,
      Provider<SubscriptionMonitor> monitorProvider,
      Provider<SubscriptionIdHolder> holderProvider) {
    // The module's result is checked for null, so a null binding surfaces here as an exception
    // instead of reaching the graph.
    return Preconditions.checkNotNullFromProvides(SubscriptionSourceModule.provideSubscriptionSource(buildInfo, changeMonitorProvider, monitorProvider, holderProvider));
  }

  public static SubscriptionSourceFactory create(Provider<BuildInfo> deviceInfoProvider,
      Provider<SubscriptionChangeMonitor> changeMonitorProvider,
      Provider<SubscriptionMonitor> monitorProvider,
      Provider<SubscriptionIdHolder> holderProvider) {
    return new SubscriptionSourceFactory(deviceInfoProvider, changeMonitorProvider, monitorProvider, holderProvider);
  }

  public SubscriptionIdSource provide() {
    // Only deviceInfoProvider is resolved at this point.
    return provideSource(deviceInfoProvider.get(), changeMonitorProvider, monitorProvider, holderProvider);
  }
}
