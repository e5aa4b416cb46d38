/*
 * Builds PollingCellInfoSource instances from a SignalSourceRepository and a Scheduler. Each get()
 * resolves both dependencies and constructs a new source. Every returned source therefore has its
 * own switchMap chain over the repository's sources.
 */
package pl.rendator.rfcore.signal.cell2;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CellInfoSourceFactory implements Factory<PollingCellInfoSource> {
  private final Provider<SignalSourceRepository> repositoryProvider;

  private final Provider<Scheduler> schedulerProvider;

  public CellInfoSourceFactory(Provider<SignalSourceRepository> repositoryProvider,
      Provider<Scheduler> schedulerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public PollingCellInfoSource get() {
    // The repository is resolved before the scheduler; if either throws, no source is built.
    return newInstance(repositoryProvider.get(), schedulerProvider.get());
  }

  public static CellInfoSourceFactory create(Provider<SignalSourceRepository> repositoryProvider,
      Provider<Scheduler> schedulerProvider) {
    return new CellInfoSourceFactory(repositoryProvider, schedulerProvider);
  }

  // Bypasses the providers, for callers that already hold both dependencies. The scheduler given
  // here is the one used for all delayed refreshes of the returned source.
  public static PollingCellInfoSource newInstance(SignalSourceRepository repository,
      Scheduler scheduler) {
    return new PollingCellInfoSource(repository, scheduler);
  }
}
