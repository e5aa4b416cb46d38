/*
 * Supplies UserManager objects for dependency injection, each built from a ParseSessionManager and
 * a SignalStore, either through providers or from ready instances.
 */
package pl.rendator.sdk.v1.factory;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.signal.SignalStore;

public final class ParserStoreFactory implements Factory<UserManager> {
  private final Provider<ParseSessionManager> arg0Provider;

  private final Provider<SignalStore> arg1Provider;

  /**
   * Providers are stored, not resolved, so dependencies are fetched only when get() runs.
   */
  public ParserStoreFactory(Provider<ParseSessionManager> arg0Provider,
      Provider<SignalStore> arg1Provider) {
    this.arg0Provider = arg0Provider;
    this.arg1Provider = arg1Provider;
  }

  /**
   * Builds a UserManager straight from given instances, bypassing any provider.
   */
  public static UserManager create(ParseSessionManager arg0, SignalStore arg1) {
    return new UserManager(arg0, arg1);
  }

  public static ParserStoreFactory create(Provider<ParseSessionManager> arg0Provider,
      Provider<SignalStore> arg1Provider) {
    return new ParserStoreFactory(arg0Provider, arg1Provider);
  }

  @Override
  public UserManager get() {
    // Each call asks both providers again and returns a new UserManager; nothing is cached here.
    return new UserManager(arg0Provider.get(), arg1Provider.get());
  }
}
