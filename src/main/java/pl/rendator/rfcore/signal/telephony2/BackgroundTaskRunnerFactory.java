/*
 * Dagger factory for BackgroundTaskRunner, shared through one lazily created instance because it
 * holds no providers.
 */
package pl.rendator.rfcore.signal.telephony2;

import dagger.internal.Factory;

public final class BackgroundTaskRunnerFactory implements Factory {

  @Override
  public Object get() {
    return provide();
  }

  public static BackgroundTaskRunnerFactory getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static BackgroundTaskRunner newBackgroundTaskRunner() {
    return new BackgroundTaskRunner();
  }

  /**
   * Returns a new runner per call, and each runner creates its own single-thread executor.
   */
  public BackgroundTaskRunner provide() {
    return newBackgroundTaskRunner();
  }

  private static final class SingletonHolder {
    private static final BackgroundTaskRunnerFactory INSTANCE = new BackgroundTaskRunnerFactory();
  }
}
