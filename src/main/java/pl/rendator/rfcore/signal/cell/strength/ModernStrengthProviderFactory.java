package pl.rendator.rfcore.signal.cell.strength;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStrengthMonitor;

/**
 * Builds ModernStrengthProvider; get() constructs a new instance each time.
 */
public final class ModernStrengthProviderFactory implements Factory<ModernStrengthProvider> {
  private final Provider<SignalStrengthMonitor> monitorProvider;

  public ModernStrengthProviderFactory(Provider<SignalStrengthMonitor> monitorProvider) {
    this.monitorProvider = monitorProvider;
  }

  @Override
  public ModernStrengthProvider get() {
    return new ModernStrengthProvider(monitorProvider.get());
  }

  public static ModernStrengthProviderFactory create(Provider<SignalStrengthMonitor> monitorProvider) {
    return new ModernStrengthProviderFactory(monitorProvider);
  }
}
