/*
 * Reports app actions to the log. The Builder stores an AppModule and build() returns the
 * component as an ActionSource. Each getActionListener call looks up the app's BuildInfo through
 * AppConfigFactory and returns a listener that logs every action at info level under the tag
 * "analytics", prefixed with the package name and version name.
 */
package pl.rendator.services.analytics.di;

import pl.rendator.rfcore.AppConfigFactory;
import pl.rendator.rfcore.AppModule;
import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.action.ActionListener;
import pl.rendator.rfcore.action.ActionSource;
import pl.rendator.rfcore.logging.Logs;

/**
 * Analytics component: each action is reported with the app it comes from, as the AppModule's
 * BuildInfo names it.
 */
public final class DaggerAnalyticsComponent implements ActionSource {
  private static final String TAG = "analytics";

  private final AppModule appModule;

  private DaggerAnalyticsComponent(AppModule appModule) {
    this.appModule = appModule;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ActionListener getActionListener() {
    // The BuildInfo is read once per getActionListener call, not once per action, so a listener
    // keeps the values it was created with.
    final BuildInfo info = AppConfigFactory.provideAppConfig(appModule);
    return action -> Logs.info(TAG, info.packageName + " " + info.versionName + ": " + action);
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = appModule;
      return this;
    }

    public ActionSource build() {
      return new DaggerAnalyticsComponent(appModule);
    }
  }
}
