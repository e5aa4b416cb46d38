/*
 * Dagger factory that takes a context from its provider on each get call and opens the module's
 * private preferences file through AppModule's static provider. getSharedPreferences returns the
 * same object for the same file name within a process, and a null result makes the precondition
 * check throw.
 */
package pl.rendator.rfcore;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }

  public static SharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideSharedPreferences(context));
  }
}
