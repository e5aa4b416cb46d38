/*
 * Dagger factory for CellSignalReporter. It holds one provider per constructor argument, and on
 * each get() it pulls a value from every provider and passes them to the constructor in parameter
 * order.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.storage.MainThreadPoster;

public final class CellSignalReporterFactory implements Factory<CellSignalReporter> {
  private final Provider<SignalStore> storeProvider;

  private final Provider<SignalSourceRepository> telephonyProvider;

  private final Provider<MainThreadPoster> uploaderProvider;

  public CellSignalReporterFactory(Provider<SignalStore> storeProvider,
      Provider<SignalSourceRepository> telephonyProvider,
      Provider<MainThreadPoster> uploaderProvider) {
    this.storeProvider = storeProvider;
    this.telephonyProvider = telephonyProvider;
    this.uploaderProvider = uploaderProvider;
  }

  @Override
  public CellSignalReporter get() {
    return provide();
  }

  /**
   * Static path for building a reporter from already-resolved arguments; provide goes through it.
   */
  public static CellSignalReporter newInstance(SignalStore store, SignalSourceRepository telephony,
      MainThreadPoster uploader) {
    return new CellSignalReporter(store, telephony, uploader);
  }

  public static CellSignalReporterFactory create(Provider<SignalStore> storeProvider,
      Provider<SignalSourceRepository> telephonyProvider,
      Provider<MainThreadPoster> uploaderProvider) {
    return new CellSignalReporterFactory(storeProvider, telephonyProvider, uploaderProvider);
  }

  /**
   * Builds a new reporter on every call; this factory caches nothing, so any single-instance
   * behaviour has to come from whatever wraps it.
   */
  public CellSignalReporter provide() {
    return newInstance(storeProvider.get(), telephonyProvider.get(), uploaderProvider.get());
  }
}
