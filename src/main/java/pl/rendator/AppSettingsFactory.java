package pl.rendator;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSettingsFactory implements Factory<AppSettings> {
  private final Provider<Context> contextProvider;

  public AppSettingsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettings get() {
    return new AppSettings(contextProvider.get());
  }

  public static AppSettingsFactory create(Provider<Context> contextProvider) {
    return new AppSettingsFactory(contextProvider);
  }
}
