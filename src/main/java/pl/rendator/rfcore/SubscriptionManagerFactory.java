/*
 * Supplies the SubscriptionManager. get() fetches the Context from its provider on each call and
 * passes it to AppModule.provideSubscriptionManager(), and the result is checked so that a null
 * from the module raises an error instead of being injected.
 */
package pl.rendator.rfcore;

import android.content.Context;
import android.telephony.SubscriptionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SubscriptionManagerFactory implements Factory<SubscriptionManager> {
  private final Provider<Context> contextProvider;

  public SubscriptionManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SubscriptionManager get() {
    return provideSubscriptionManager(contextProvider.get());
  }

  public static SubscriptionManager provideSubscriptionManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideSubscriptionManager(context));
  }

  public static SubscriptionManagerFactory create(Provider<Context> contextProvider) {
    return new SubscriptionManagerFactory(contextProvider);
  }
}
