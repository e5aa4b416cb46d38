/*
 * Dagger factory for OverlayFactory. Each get pulls a context and a permission checker from the
 * two providers and builds a new OverlayFactory through the static provideOverlayFactory. The
 * static create wraps the providers for use in the object graph.
 */
package pl.rendator.rfcore.overlay;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.permission.PermissionChecker;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OverlayFactoryProvider implements Factory<OverlayFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<PermissionChecker> checkerProvider;

  public OverlayFactoryProvider(Provider<Context> contextProvider,
      Provider<PermissionChecker> checkerProvider) {
    this.contextProvider = contextProvider;
    this.checkerProvider = checkerProvider;
  }

  @Override
  public OverlayFactory get() {
    // A fresh OverlayFactory is built on every call. No instance is kept here.
    return provideOverlayFactory(contextProvider.get(), checkerProvider.get());
  }

  public static OverlayFactoryProvider create(Provider<Context> contextProvider,
      Provider<PermissionChecker> checkerProvider) {
    return new OverlayFactoryProvider(contextProvider, checkerProvider);
  }

  public static OverlayFactory provideOverlayFactory(Context context, PermissionChecker checker) {
    return new OverlayFactory(context, checker);
  }
}
