/*
 * Builds SdkFactory objects for Dagger by holding one Provider per SdkFactory constructor
 * dependency. create() or the constructor stores the six providers. get() asks every provider for
 * a value and hands the values to newInstance(), which calls the package-private SdkFactory
 * constructor. The only state is the six provider references, fixed at construction.
 */
package pl.rendator.sdk;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.AppSettings;
import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.FeedbackReporter;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.live.LiveController;
import pl.rendator.rfcore.parse.autosave.AutoSaveManager;

public final class SdkFactory_Factory implements Factory<SdkFactory> {
  private final Provider<BuildInfo> appConfigurationProvider;

  private final Provider<AppSettings> configProvider;

  private final Provider<LiveController> liveManagerProvider;

  private final Provider<AutoSaveManager> exportManagerProvider;

  private final Provider<RemoteConfig> contextManagerProvider;

  private final Provider<FeedbackReporter> feedbackManagerProvider;

  public SdkFactory_Factory(
      Provider<BuildInfo> appConfigurationProvider,
      Provider<AppSettings> configProvider,
      Provider<LiveController> liveManagerProvider,
      Provider<AutoSaveManager> exportManagerProvider,
      Provider<RemoteConfig> contextManagerProvider,
      Provider<FeedbackReporter> feedbackManagerProvider) {
    this.appConfigurationProvider = appConfigurationProvider;
    this.configProvider = configProvider;
    this.liveManagerProvider = liveManagerProvider;
    this.exportManagerProvider = exportManagerProvider;
    this.contextManagerProvider = contextManagerProvider;
    this.feedbackManagerProvider = feedbackManagerProvider;
  }

  @Override
  public SdkFactory get() {
    // Each call asks every provider again, in the SdkFactory constructor's parameter order.
    // Whether the same SdkFactory comes back twice depends on how the supplied providers and the
    // surrounding component scope it.
    return newInstance(
        appConfigurationProvider.get(),
        configProvider.get(),
        liveManagerProvider.get(),
        exportManagerProvider.get(),
        contextManagerProvider.get(),
        feedbackManagerProvider.get());
  }

  /**
   * Static entry point that does the same as the public constructor and takes the same argument
   * order.
   */
  public static SdkFactory_Factory create(
      Provider<BuildInfo> appConfigurationProvider,
      Provider<AppSettings> configProvider,
      Provider<LiveController> liveManagerProvider,
      Provider<AutoSaveManager> exportManagerProvider,
      Provider<RemoteConfig> contextManagerProvider,
      Provider<FeedbackReporter> feedbackManagerProvider) {
    return new SdkFactory_Factory(
        appConfigurationProvider,
        configProvider,
        liveManagerProvider,
        exportManagerProvider,
        contextManagerProvider,
        feedbackManagerProvider);
  }

  /**
   * Public route to the package-private SdkFactory constructor, so code in other packages can
   * build an instance from values it has already resolved.
   */
  public static SdkFactory newInstance(
      BuildInfo appConfiguration,
      AppSettings config,
      LiveController liveManager,
      AutoSaveManager exportManager,
      RemoteConfig contextManager,
      FeedbackReporter feedbackManager) {
    return new SdkFactory(
        appConfiguration, config, liveManager, exportManager, contextManager, feedbackManager);
  }
}
