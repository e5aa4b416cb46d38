/*
 * Dagger Factory for ParseSessionManager. Each get call pulls a Context and a SignalStore from
 * their providers and passes them to newInstance, which calls the constructor directly. create
 * only wraps the two providers, and nothing is cached here, so every get builds a new manager.
 */
package pl.rendator.rfcore.parse;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;

public final class SessionManagerFactory implements Factory<ParseSessionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalStore> storeProvider;

  public SessionManagerFactory(Provider<Context> contextProvider,
      Provider<SignalStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public ParseSessionManager get() {
    return newInstance(contextProvider.get(), storeProvider.get());
  }

  public static ParseSessionManager newInstance(Context context, SignalStore store) {
    return new ParseSessionManager(context, store);
  }

  public static SessionManagerFactory create(Provider<Context> contextProvider,
      Provider<SignalStore> storeProvider) {
    return new SessionManagerFactory(contextProvider, storeProvider);
  }
}
