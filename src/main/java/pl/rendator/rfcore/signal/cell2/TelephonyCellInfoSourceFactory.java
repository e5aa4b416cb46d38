/*
 * Builds TelephonyCellInfoSource instances by resolving a Context, a SignalSourceRepository and a
 * Scheduler on every get(). Each call returns a new source with its own switchMap chain.
 */
package pl.rendator.rfcore.signal.cell2;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TelephonyCellInfoSourceFactory implements Factory<TelephonyCellInfoSource> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalSourceRepository> repositoryProvider;

  private final Provider<Scheduler> schedulerProvider;

  // Only stores the providers; none is called until get().
  public TelephonyCellInfoSourceFactory(Provider<Context> contextProvider,
      Provider<SignalSourceRepository> repositoryProvider,
      Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public TelephonyCellInfoSource get() {
    // Resolution order is context, then repository, then scheduler; a failure in any of them
    // aborts construction.
    return newInstance(contextProvider.get(), repositoryProvider.get(), schedulerProvider.get());
  }

  public static TelephonyCellInfoSourceFactory create(Provider<Context> contextProvider,
      Provider<SignalSourceRepository> repositoryProvider,
      Provider<Scheduler> schedulerProvider) {
    return new TelephonyCellInfoSourceFactory(contextProvider, repositoryProvider, schedulerProvider);
  }

  // For callers already holding the three dependencies. The context supplies the main executor
  // that update callbacks run on.
  public static TelephonyCellInfoSource newInstance(Context context,
      SignalSourceRepository repository, Scheduler scheduler) {
    return new TelephonyCellInfoSource(context, repository, scheduler);
  }
}
