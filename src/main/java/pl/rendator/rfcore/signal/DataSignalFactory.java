/*
 * Dagger factory for DataConnectionSignal. get() takes the store, source repository and
 * main-thread poster from their providers at call time and passes them to the constructor, so each
 * call builds a new instance. createInstance does the same from values already in hand, and create
 * wraps the three providers.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.storage.MainThreadPoster;

public final class DataSignalFactory implements Factory<DataConnectionSignal> {
  private final Provider<SignalStore> storeProvider;

  private final Provider<SignalSourceRepository> sourceProvider;

  private final Provider<MainThreadPoster> helperProvider;

  public DataSignalFactory(
      Provider<SignalStore> storeProvider,
      Provider<SignalSourceRepository> sourceProvider,
      Provider<MainThreadPoster> helperProvider) {
    this.storeProvider = storeProvider;
    this.sourceProvider = sourceProvider;
    this.helperProvider = helperProvider;
  }

  @Override
  public DataConnectionSignal get() {
    return createInstance(
        storeProvider.get(),
        sourceProvider.get(),
        helperProvider.get());
  }

  /**
   * The arguments follow the constructor's order: store, repository, then helper.
   */
  public static DataConnectionSignal createInstance(
      SignalStore store, SignalSourceRepository repository, MainThreadPoster helper) {
    return new DataConnectionSignal(store, repository, helper);
  }

  public static DataSignalFactory create(
      Provider<SignalStore> storeProvider,
      Provider<SignalSourceRepository> sourceProvider,
      Provider<MainThreadPoster> helperProvider) {
    return new DataSignalFactory(storeProvider, sourceProvider, helperProvider);
  }
}
