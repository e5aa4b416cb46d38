/*
 * Dagger factory for ParseTemplate: create stores three providers, and each get call pulls one
 * value from each and passes them through newInstance to the constructor. get itself keeps
 * nothing, so every call builds a new ParseTemplate. newInstance lets code that already holds the
 * dependencies build one without providers.
 */
package pl.rendator.rfcore.parse.check.template;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.signal.SignalStore;

public final class ParseTemplateFactory implements Factory<ParseTemplate> {
  private final Provider<RemoteConfig> settingsProvider;

  private final Provider<CellSignalReporter> networkProvider;

  private final Provider<SignalStore> signalStoreProvider;

  public ParseTemplateFactory(
      Provider<RemoteConfig> settingsProvider,
      Provider<CellSignalReporter> networkProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.settingsProvider = settingsProvider;
    this.networkProvider = networkProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public ParseTemplate get() {
    // Provider order must match the constructor's parameters: settings, network monitor, signal
    // store.
    return newInstance(settingsProvider.get(), networkProvider.get(), signalStoreProvider.get());
  }

  public static ParseTemplateFactory create(
      Provider<RemoteConfig> settingsProvider,
      Provider<CellSignalReporter> networkProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new ParseTemplateFactory(settingsProvider, networkProvider, signalStoreProvider);
  }

  public static ParseTemplate newInstance(
      RemoteConfig settings,
      CellSignalReporter networkMonitor,
      SignalStore signalStore) {
    return new ParseTemplate(settings, networkMonitor, signalStore);
  }
}
