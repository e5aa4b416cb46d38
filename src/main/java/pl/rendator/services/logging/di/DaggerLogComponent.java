/*
 * Provides one Logcat logger. The Builder stores an AppModule, and build() constructs the
 * component, which sets the logger's tag once to the package name taken from that module's
 * BuildInfo.
 */
package pl.rendator.services.logging.di;

import pl.rendator.rfcore.AppConfigFactory;
import pl.rendator.rfcore.AppModule;
import pl.rendator.rfcore.logging.Logger;
import pl.rendator.rfcore.logging.LoggerProvider;
import pl.rendator.rfcore.logging.di.LogcatLogger;

/**
 * Log component: one logger for the component's life, tagged with the app's package name from the
 * AppModule's BuildInfo.
 */
public final class DaggerLogComponent implements LoggerProvider {
  private final Logger logger = new LogcatLogger();

  private DaggerLogComponent(AppModule appModule) {
    logger.setTag(AppConfigFactory.provideAppConfig(appModule).packageName);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Logger getLogger() {
    // Returns the same instance on every call, so a tag set here reaches every caller.
    return logger;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = appModule;
      return this;
    }

    public LoggerProvider build() {
      return new DaggerLogComponent(appModule);
    }
  }
}
