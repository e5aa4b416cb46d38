/*
 * Supplies the TelephonyManager. get() fetches the Context from its provider on each call and
 * passes it to AppModule.provideTelephonyManager(), and a null result raises an error instead of
 * being injected.
 */
package pl.rendator.rfcore;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TelephonyManagerFactory implements Factory<TelephonyManager> {
  private final Provider<Context> contextProvider;

  public TelephonyManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TelephonyManager get() {
    return provideTelephonyManager(contextProvider.get());
  }

  public static TelephonyManager provideTelephonyManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideTelephonyManager(context));
  }

  public static TelephonyManagerFactory create(Provider<Context> contextProvider) {
    return new TelephonyManagerFactory(contextProvider);
  }
}
