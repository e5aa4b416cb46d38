/*
 * Dagger component that hands out one LogcatLogger per component instance. The builder creates the
 * component, initialize wraps the shared LoggerFactory, and getLogger returns the memoized logger.
 */
package pl.rendator.rfcore.logging.di;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import pl.rendator.rfcore.logging.Logger;

public final class DaggerLoggerComponent implements LoggerComponent {
  private Provider<LogcatLogger> loggerProvider;

  private final DaggerLoggerComponent daggerLoggerComponent = this;

  private DaggerLoggerComponent() {

    initialize();
  }

  public static LoggerComponentBuilder builder() {
    return new LoggerComponentBuilder();
  }

  private void initialize() {
    // DoubleCheck makes the first get() create the logger; later calls return that same instance.
    this.loggerProvider = DoubleCheck.provider(LoggerFactory.getInstance());
  }

  @Override
  public Logger getLogger() {
    return loggerProvider.get();
  }

  public static final class LoggerComponentBuilder {

    private LoggerComponentBuilder() {}

    public LoggerComponent build() {
      return new DaggerLoggerComponent();
    }
  }
}
