/*
 * Binds SubscriptionIdSource to one of three implementations, chosen by the reported SDK level.
 */
package pl.rendator.rfcore.signal.subscription;

import dagger.Module;
import dagger.Provides;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;

@Module
public abstract class SubscriptionSourceModule {

  @Provides
  static SubscriptionIdSource provideSubscriptionSource(
      BuildInfo buildInfo,
      Provider<SubscriptionChangeMonitor> subChangeMonitor,
      Provider<SubscriptionMonitor> subMonitor,
      Provider<SubscriptionIdHolder> subHolder) {
    // Example: sdkVersion 23 skips the first branch and gets SubscriptionMonitor, while 21 falls
    // through to SubscriptionIdHolder; only the chosen provider is queried.
    if (buildInfo.sdkVersion >= 24) {
      return subChangeMonitor.get();
    } else if (buildInfo.sdkVersion >= 22) {
      return subMonitor.get();
    } else {
      return subHolder.get();
    }
  }

}
