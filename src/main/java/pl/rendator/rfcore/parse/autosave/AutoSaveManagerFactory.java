/*
 * Builds AutoSaveManager for dependency injection: get() takes one value from each provider and
 * passes them to the constructor, creating a new manager on every call.
 */
package pl.rendator.rfcore.parse.autosave;

import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.RemoteConfig;

public final class AutoSaveManagerFactory implements Factory<AutoSaveManager> {
  private final Provider<RemoteConfig> appProvider;
  private final Provider<LocalBroadcastManager> broadcastProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public AutoSaveManagerFactory(Provider<RemoteConfig> appProvider,
      Provider<LocalBroadcastManager> broadcastProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.appProvider = appProvider;
    this.broadcastProvider = broadcastProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AutoSaveManager get() {
    // Provider order matches the constructor parameters: config, broadcast manager, then
    // preferences.
    return newInstance(appProvider.get(), broadcastProvider.get(), prefsProvider.get());
  }

  /**
   * Only stores the providers; none of them is queried until get() is called.
   */
  public static AutoSaveManagerFactory create(Provider<RemoteConfig> appProvider,
      Provider<LocalBroadcastManager> broadcastProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new AutoSaveManagerFactory(appProvider, broadcastProvider, prefsProvider);
  }

  /** Proxies {@link AutoSaveManager#AutoSaveManager(RemoteConfig, LocalBroadcastManager, SharedPreferences)}. */
  public static AutoSaveManager newInstance(RemoteConfig app,
      LocalBroadcastManager broadcastManager, SharedPreferences prefs) {
    return new AutoSaveManager(app, broadcastManager, prefs);
  }
}
