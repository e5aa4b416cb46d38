/*
 * Dagger factory for ObjectIdFetcher. get takes a RemoteConfig and a ParseSessionManager from
 * their providers and builds a fetcher. newInstance builds one from given values, and create wraps
 * two providers in a factory.
 */
package pl.rendator.rfcore.objectid;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.parse.ParseSessionManager;

public final class ObjectIdFetcherFactory implements Factory<ObjectIdFetcher> {
  private final Provider<RemoteConfig> appProvider;

  private final Provider<ParseSessionManager> parseProvider;

  public ObjectIdFetcherFactory(
      Provider<RemoteConfig> appProvider, Provider<ParseSessionManager> parseProvider) {
    this.appProvider = appProvider;
    this.parseProvider = parseProvider;
  }

  @Override
  public ObjectIdFetcher get() {
    // Both providers are asked again on each call, and each call constructs a new ObjectIdFetcher.
    return newInstance(appProvider.get(), parseProvider.get());
  }

  public static ObjectIdFetcher newInstance(RemoteConfig app, ParseSessionManager client) {
    return new ObjectIdFetcher(app, client);
  }

  public static ObjectIdFetcherFactory create(
      Provider<RemoteConfig> appProvider, Provider<ParseSessionManager> parseProvider) {
    return new ObjectIdFetcherFactory(appProvider, parseProvider);
  }
}
