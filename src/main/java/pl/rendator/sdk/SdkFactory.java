package pl.rendator.sdk;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.AppSettings;
import pl.rendator.rfcore.AppModule;
import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.FeedbackReporter;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.action.ActionSource;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.live.LiveController;
import pl.rendator.rfcore.logging.LoggerProvider;
import pl.rendator.rfcore.logging.di.DaggerLoggerComponent;
import pl.rendator.rfcore.parse.autosave.AutoSaveManager;
import pl.rendator.sdk.v1.IMeasurementManager;
import pl.rendator.sdk.v1.IPermissionManager;
import pl.rendator.sdk.v1.ISpeedtestManager;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.services.analytics.di.DaggerAnalyticsComponent;
import pl.rendator.services.logging.di.DaggerLogComponent;

/**
 * Main factory to use with the SDK.
 *
 * <p>Call {@link #init} first, then obtain the factory with {@link #getInstance()}.
 *
 * <p>All provided managers are available via the getter functions of this class.
 */
@Singleton
public class SdkFactory {
  private final BuildInfo appConfiguration;
  private final AppSettings config;
  private final LiveController liveManager;
  private final AutoSaveManager exportManager;
  private final RemoteConfig contextManager;
  private final FeedbackReporter feedbackManager;

  /**
   * Dagger builds this through SdkFactory_Factory. Callers reach the instance through getInstance,
   * not this package-private constructor.
   */
  @Inject
  SdkFactory(
      final BuildInfo appConfiguration,
      final AppSettings config,
      final LiveController liveManager,
      final AutoSaveManager exportManager,
      final RemoteConfig contextManager,
      final FeedbackReporter feedbackManager) {
    this.appConfiguration = appConfiguration;
    this.config = config;
    this.liveManager = liveManager;
    this.exportManager = exportManager;
    this.contextManager = contextManager;
    this.feedbackManager = feedbackManager;
  }

  /**
   * With analytics off, a service component is built instead. It does not receive the AppModule.
   */
  private static ActionSource createAnalyticsComponent(
      final AppModule module, final boolean analyticsEnabled) {
    if (analyticsEnabled) {
      return DaggerAnalyticsComponent.builder().appModule(module).build();
    } else {
      return pl.rendator.rfcore.action.service.DaggerServiceComponent.builder().build();
    }
  }

  /**
   * With logging off, the plain logger component is built without the AppModule.
   */
  private static LoggerProvider createLogComponent(
      final AppModule module, final boolean loggingEnabled) {
    if (loggingEnabled) {
      return DaggerLogComponent.builder().appModule(module).build();
    } else {
      return DaggerLoggerComponent.builder().build();
    }
  }

  /**
   * Retrieves the SDK instance.
   *
   * @return The only instance of SdkFactory.
   */
  public static SdkFactory getInstance() {
    // init must run first. Until then Util.instance is null, and this call throws
    // NullPointerException.
    return Util.instance.getSdkFactory();
  }
  /**
   * Initializes the SDK.
   *
   * @param context Application or activity context.
   * @param mainActivity Application's main activity.
   * @param testMode Should run in test mode?
   * @param enableDebugging Enables debugging.
   * @param enableLogs Enables the logging component.
   * @param enableAnalytics Enables the analytics component.
   */
  public static synchronized void init(
      final Context context,
      final Class mainActivity,
      final boolean testMode,
      final boolean enableDebugging,
      final boolean enableLogs,
      final boolean enableAnalytics) {

    // Already initialized
    if (Util.instance != null) {
      // Once Util.instance is set, later calls return here and their flags are ignored. The
      // synchronized modifier stops two concurrent first calls from both initializing.
      return;
    }

    // Test mode, debugging and the theme are fixed into BuildInfo here, so they cannot change
    // after the first successful init.
    final BuildInfo info =
        new BuildInfo.Builder()
            .fromContext(context)
            .setMainActivity(mainActivity)
            .setTestMode(testMode)
            .setDebuggable(enableDebugging)
            .setThemeRes(AppSettings.themeRes)
            .build();
    // One AppModule is shared by the analytics and logging components, so both see the same
    // context and BuildInfo.
    final AppModule appModule = new AppModule(context, info);
    Util.initialize(
        context,
        appModule,
        createAnalyticsComponent(appModule, enableAnalytics),
        createLogComponent(appModule, enableLogs));
  }

  /**
   * Notifies the SDK about the EULA (End User License Agreement) acceptance or its withdrawal.
   */
  public void acceptEula(final boolean accepted) {
    if (accepted) {
      RemoteConfig.acceptEula();
    } else {
      RemoteConfig.reset();
    }
  }

  /**
   * Forces an export of the collected data.
   *
   * @return Result of the export request.
   */
  public boolean forceExport() {
    return exportManager.exportDeviceData(null);
  }

  /**
   * Retrieves the email provided by the user.
   *
   * @return Email address provided by the user.
   */
  public String getEmail() {
    return liveManager.getEmail();
  }

  /**
   * Returns the user id.
   *
   * @return User id.
   */
  public String getId() {
    return liveManager.getUserId();
  }

  /**
   * Retrieves the Measurement Manager.
   *
   * @return The {@link IMeasurementManager}.
   */
  public IMeasurementManager getMeasurementManagerV1() {
    // Each manager getter goes through Util.instance on every call instead of a field of this
    // object.
    return Util.instance.getMeasurementManager();
  }

  /**
   * Retrieves the Measurement Manager.
   * @return The {@link pl.rendator.sdk.v2.IMeasurementManager}
   */
  public pl.rendator.sdk.v2.IMeasurementManager getMeasurementManagerV2() {
    return Util.instance.getMeasurementManagerV2();
  }

  /**
   * Retrieves the Permission Manager.
   *
   * @return The {@link IPermissionManager}.
   */
  public IPermissionManager getPermissionManager() {
    return Util.instance.getPermissionManager();
  }

  /**
   * Retrieves the Speedtest Manager.
   *
   * @return The {@link ISpeedtestManager}.
   */
  public ISpeedtestManager getSpeedtestManagerV1() {
    return Util.instance.getSpeedtestManager();
  }
  /**
   * Retrieves the Speedtest Manager.
   * @return The {@link pl.rendator.sdk.v2.ISpeedtestManager}
   */
  public pl.rendator.sdk.v2.ISpeedtestManager getSpeedtestManagerV2() {
    return Util.instance.getSpeedtestManagerV2();
  }

  /**
   * Retrieves the User Manager.
   *
   * @return The {@link IUserManager}.
   */
  public IUserManager getUserManager() {
    return Util.instance.getUserManager();
  }

  /**
   * Returns the Library's version name.
   * @return Version name.
   */
  public String getVersionName() {
    return appConfiguration.libVersion;
  }

  /** Manually triggers the feedback reporting mechanisms. */
  public void sendFeedback() {
    // The report always carries this fixed label, wherever in the host app the call is made.
    feedbackManager.report("From about page");
  }

  /**
   * Sets user's email.
   *
   * @param email Email to set.
   */
  public void setEmail(final String email) {
    liveManager.setEmail(email);
  }

  /**
   * Whether the main app should display the EULA to the user.
   *
   * @return When true the main app should display the EULA to the user.
   */
  public boolean shouldShowEula() {
    return RemoteConfig.needsEula();
  }
}
