/*
 * Dagger factory for SubscriptionIdHolder, which has no dependencies, so one shared factory serves
 * all callers while provide() still builds a new holder each time.
 */
package pl.rendator.rfcore.signal.subscription;

import dagger.internal.Factory;

public final class SubscriptionIdHolderFactory implements Factory {

  @Override
  public Object get() {
    return provide();
  }

  public static SubscriptionIdHolderFactory getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static SubscriptionIdHolder newSubscriptionIdHolder() {
    return new SubscriptionIdHolder();
  }

  public SubscriptionIdHolder provide() {
    return newSubscriptionIdHolder();
  }

  /**
   * Lazy holder idiom: the JVM creates INSTANCE on the first getInstance() call.
   */
  private static final class SingletonHolder {
    private static final SubscriptionIdHolderFactory INSTANCE = new SubscriptionIdHolderFactory();
  }
}
