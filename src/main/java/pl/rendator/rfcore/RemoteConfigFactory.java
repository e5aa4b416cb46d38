/*
 * Dagger factory for RemoteConfig with no dependencies: get builds a new instance on every call,
 * while create returns one shared factory kept in a holder class that is initialized on first use.
 */
package pl.rendator.rfcore;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RemoteConfigFactory implements Factory<RemoteConfig> {
  @Override
  public RemoteConfig get() {
    return createConfig();
  }

  public static RemoteConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RemoteConfig createConfig() {
    return new RemoteConfig();
  }

  private static final class InstanceHolder {
    private static final RemoteConfigFactory INSTANCE = new RemoteConfigFactory();
  }
}
