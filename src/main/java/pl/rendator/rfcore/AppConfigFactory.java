/*
 * Dagger factory for BuildInfo: get and the static helper both return the value the AppModule was
 * built with, and checkNotNullFromProvides throws a NullPointerException if that value is null.
 */
package pl.rendator.rfcore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppConfigFactory implements Factory<BuildInfo> {
  private final AppModule module;

  public AppConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BuildInfo get() {
    return provideAppConfig(module);
  }

  public static AppConfigFactory create(AppModule module) {
    return new AppConfigFactory(module);
  }

  public static BuildInfo provideAppConfig(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppConfig());
  }
}
