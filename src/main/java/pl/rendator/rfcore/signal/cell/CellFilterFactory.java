/*
 * Builds the GsmLteCellInfoMapper for Dagger by delegating to SignalModule.provideGsmLteMapper.
 * Both get() and provide() go through newInstance. That call resolves the fallback mapper at once
 * but forwards the CellMapper provider still unresolved. It throws a NullPointerException if the
 * module method returns null.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cell.mapping.FallbackCellMapper;
import pl.rendator.rfcore.signal.cell.mapping.GsmLteCellInfoMapper;

public final class CellFilterFactory implements Factory<GsmLteCellInfoMapper> {
  private final Provider<CellMapper> mapperProvider;

  private final Provider<FallbackCellMapper> fallbackProvider;

  public CellFilterFactory(Provider<CellMapper> mapperProvider,
      Provider<FallbackCellMapper> fallbackProvider) {
    this.mapperProvider = mapperProvider;
    this.fallbackProvider = fallbackProvider;
  }

  @Override
  public GsmLteCellInfoMapper get() {
    return provide();
  }

  public GsmLteCellInfoMapper provide() {
    // SignalModule's CellMapper binding itself takes this mapper type. The CellMapper provider is
    // therefore passed through rather than called here, which defers that lookup to the mapper.
    return newInstance(mapperProvider, fallbackProvider.get());
  }

  public static CellFilterFactory create(Provider<CellMapper> mapperProvider,
      Provider<FallbackCellMapper> fallbackProvider) {
    return new CellFilterFactory(mapperProvider, fallbackProvider);
  }

  public static GsmLteCellInfoMapper newInstance(Provider<CellMapper> mapper,
      FallbackCellMapper fallback) {
    return Preconditions.checkNotNullFromProvides(SignalModule.provideGsmLteMapper(mapper, fallback));
  }
}
