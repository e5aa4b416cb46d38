/*
 * Dagger factory for TelephonyInfoProvider. It stores providers for the context, the reflection
 * helper and the task runner, and resolves them on each provide() call.
 */
package pl.rendator.rfcore.signal.telephony2;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.n.Reflector;

/**
 * Raw Factory, so get() returns Object and delegates to provide().
 */
public final class TelephonyInfoProviderFactory implements Factory {
  private final Provider<Context> contextProvider;

  private final Provider<Reflector> reflectionHelperProvider;

  private final Provider<BackgroundTaskRunner> taskRunnerProvider;

  public TelephonyInfoProviderFactory(Provider<Context> contextProvider,
      Provider<Reflector> reflectionHelperProvider,
      Provider<BackgroundTaskRunner> taskRunnerProvider) {
    this.contextProvider = contextProvider;
    this.reflectionHelperProvider = reflectionHelperProvider;
    this.taskRunnerProvider = taskRunnerProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  /**
   * Direct construction from resolved values, in the constructor's parameter order.
   */
  public static TelephonyInfoProvider newTelephonyInfoProvider(Context context,
      Reflector reflectionHelper, BackgroundTaskRunner taskRunner) {
    return new TelephonyInfoProvider(context, reflectionHelper, taskRunner);
  }

  public static TelephonyInfoProviderFactory create(Provider<Context> contextProvider,
      Provider<Reflector> reflectionHelperProvider,
      Provider<BackgroundTaskRunner> taskRunnerProvider) {
    return new TelephonyInfoProviderFactory(contextProvider, reflectionHelperProvider, taskRunnerProvider);
  }

  /**
   * Builds a new provider instance per call; its constructor fetches TelephonyManager from the
   * resolved context immediately.
   */
  public TelephonyInfoProvider provide() {
    return newTelephonyInfoProvider(contextProvider.get(), reflectionHelperProvider.get(), taskRunnerProvider.get());
  }
}
