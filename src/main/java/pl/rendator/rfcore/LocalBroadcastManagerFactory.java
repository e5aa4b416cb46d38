/*
 * Dagger factory that takes a context from its provider on every get call and passes it to
 * AppModule's static provider, so no module instance is needed. LocalBroadcastManager.getInstance
 * hands back one manager per process, and a null result makes the precondition check throw.
 */
package pl.rendator.rfcore;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalBroadcastManagerFactory implements Factory<LocalBroadcastManager> {
  private final Provider<Context> contextProvider;

  public LocalBroadcastManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalBroadcastManager get() {
    return provideLocalBroadcastManager(contextProvider.get());
  }

  public static LocalBroadcastManagerFactory create(Provider<Context> contextProvider) {
    return new LocalBroadcastManagerFactory(contextProvider);
  }

  public static LocalBroadcastManager provideLocalBroadcastManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideLocalBroadcastManager(context));
  }
}
