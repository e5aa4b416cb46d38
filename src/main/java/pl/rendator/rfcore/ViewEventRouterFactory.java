/*
 * Creates ViewEventRouter instances from a provider of OverlayFactory. get() takes a current
 * factory and calls newInstance(), which runs the constructor. Every get() builds a new router, so
 * any single-instance behaviour has to come from whoever calls it.
 */
package pl.rendator.rfcore;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.overlay.OverlayFactory;

public final class ViewEventRouterFactory implements Factory<ViewEventRouter> {
  private final Provider<OverlayFactory> dependencyProvider;

  public ViewEventRouterFactory(Provider<OverlayFactory> dependencyProvider) {
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public ViewEventRouter get() {
    return newInstance(dependencyProvider.get());
  }

  public static ViewEventRouterFactory create(Provider<OverlayFactory> dependencyProvider) {
    return new ViewEventRouterFactory(dependencyProvider);
  }

  public static ViewEventRouter newInstance(OverlayFactory dependency) {
    return new ViewEventRouter(dependency);
  }
}
