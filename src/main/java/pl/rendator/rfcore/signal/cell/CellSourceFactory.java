/*
 * Supplies Dagger with the StrengthProvider that SignalModule.provideStrengthSource picks from the
 * SDK level in BuildInfo. BuildInfo is resolved on each provide() call. The legacy and modern
 * providers are forwarded unresolved, so only the chosen implementation is ever instantiated. A
 * null result from the module throws.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.signal.cell.strength.LegacyStrengthProvider;
import pl.rendator.rfcore.signal.cell.strength.ModernStrengthProvider;
import pl.rendator.rfcore.signal.cell.strength.StrengthProvider;

public final class CellSourceFactory implements Factory<StrengthProvider> {
  private final Provider<BuildInfo> buildInfoProvider;

  private final Provider<LegacyStrengthProvider> legacyProvider;

  private final Provider<ModernStrengthProvider> modernProvider;

  public CellSourceFactory(
      Provider<BuildInfo> buildInfoProvider,
      Provider<LegacyStrengthProvider> legacyProvider,
      Provider<ModernStrengthProvider> modernProvider) {
    this.buildInfoProvider = buildInfoProvider;
    this.legacyProvider = legacyProvider;
    this.modernProvider = modernProvider;
  }

  @Override
  public StrengthProvider get() {
    return provide();
  }

  public StrengthProvider provide() {
    // An sdkVersion of 29 or above yields the modern provider; 28 or below yields the legacy one.
    return newInstance(buildInfoProvider.get(), legacyProvider, modernProvider);
  }

  public static CellSourceFactory create(Provider<BuildInfo> buildInfoProvider,
      Provider<LegacyStrengthProvider> legacyProvider,
      Provider<ModernStrengthProvider> modernProvider) {
    return new CellSourceFactory(buildInfoProvider, legacyProvider, modernProvider);
  }

  public static StrengthProvider newInstance(BuildInfo buildInfo,
      Provider<LegacyStrengthProvider> legacy, Provider<ModernStrengthProvider> modern) {
    return Preconditions.checkNotNullFromProvides(SignalModule.provideStrengthSource(buildInfo, legacy, modern));
  }
}
