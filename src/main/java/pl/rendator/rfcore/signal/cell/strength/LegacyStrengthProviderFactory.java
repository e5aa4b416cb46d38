package pl.rendator.rfcore.signal.cell.strength;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.signal.SignalStrengthMonitor;

/**
 * Builds LegacyStrengthProvider; get() constructs a new instance each time.
 */
public final class LegacyStrengthProviderFactory implements Factory<LegacyStrengthProvider> {
  private final Provider<SignalStrengthMonitor> monitorProvider;

  private final Provider<? extends Reflector> reflectorProvider;

  public LegacyStrengthProviderFactory(Provider<SignalStrengthMonitor> monitorProvider,
      Provider<? extends Reflector> reflectorProvider) {
    this.monitorProvider = monitorProvider;
    this.reflectorProvider = reflectorProvider;
  }

  @Override
  public LegacyStrengthProvider get() {
    return new LegacyStrengthProvider(monitorProvider.get(), reflectorProvider.get());
  }

  public static LegacyStrengthProviderFactory create(Provider<SignalStrengthMonitor> monitorProvider,
      Provider<? extends Reflector> reflectorProvider) {
    return new LegacyStrengthProviderFactory(monitorProvider, reflectorProvider);
  }
}
