/*
 * Dagger provider for MainThreadPoster. Each get or provide reads the Scheduler provider once and
 * builds a new poster, and the static create and newInstance build the factory or the poster
 * directly.
 */
package pl.rendator.rfcore.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.Scheduler;

public final class MainThreadPosterFactory implements Factory<MainThreadPoster> {
  private final Provider<Scheduler> schedulerProvider;

  public MainThreadPosterFactory(Provider<Scheduler> schedulerProvider) {
    this.schedulerProvider = schedulerProvider;
  }

  public MainThreadPoster provide() {
    return newInstance(schedulerProvider.get());
  }

  @Override
  public MainThreadPoster get() {
    return provide();
  }

  public static MainThreadPosterFactory create(Provider<Scheduler> schedulerProvider) {
    return new MainThreadPosterFactory(schedulerProvider);
  }

  public static MainThreadPoster newInstance(Scheduler scheduler) {
    return new MainThreadPoster(scheduler);
  }
}
