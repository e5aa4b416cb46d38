/*
 * Dagger provider for LiveDataTransforms. Each get or provide reads the MainThreadPoster provider
 * once and builds a new instance, and the static create and newInstance build the factory or the
 * object directly.
 */
package pl.rendator.rfcore.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveDataTransformsFactory implements Factory<LiveDataTransforms> {
  private final Provider<MainThreadPoster> dispatcherProvider;

  public LiveDataTransformsFactory(Provider<MainThreadPoster> dispatcherProvider) {
    // Stored only; the poster is not obtained until get or provide runs.
    this.dispatcherProvider = dispatcherProvider;
  }

  public LiveDataTransforms provide() {
    return newInstance(dispatcherProvider.get());
  }

  @Override
  public LiveDataTransforms get() {
    return provide();
  }

  public static LiveDataTransformsFactory create(Provider<MainThreadPoster> dispatcherProvider) {
    return new LiveDataTransformsFactory(dispatcherProvider);
  }

  public static LiveDataTransforms newInstance(MainThreadPoster dispatcher) {
    return new LiveDataTransforms(dispatcher);
  }
}
