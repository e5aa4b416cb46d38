/*
 * Dagger factory for PermissionChecker. getInstance returns one lazily built shared factory from
 * the holder class. Every get() goes through createPermissionChecker and builds a new checker, so
 * nothing here is cached.
 */
package pl.rendator.rfcore.permission;

import dagger.internal.Factory;

public final class PermissionCheckerFactory implements Factory<PermissionChecker> {

  public static PermissionCheckerFactory getInstance() {
    return PermissionCheckerFactoryHolder.INSTANCE;
  }

  public static PermissionChecker createPermissionChecker() {
    return new PermissionChecker();
  }

  public PermissionChecker providePermissionChecker() {
    return createPermissionChecker();
  }

  @Override
  public PermissionChecker get() {
    return providePermissionChecker();
  }

  private static final class PermissionCheckerFactoryHolder {
    private static final PermissionCheckerFactory INSTANCE =
        new PermissionCheckerFactory();
  }
}
