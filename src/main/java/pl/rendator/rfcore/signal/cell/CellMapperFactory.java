/*
 * Builds the WcdmaCellInfoMapper for Dagger through SignalModule.provideWcdmaMapper, which wires
 * it over a GsmLteCellInfoMapper as its fallback. newInstance receives that fallback already
 * resolved and the CellMapper provider unresolved. It throws a NullPointerException if the module
 * method returns null.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cell.mapping.GsmLteCellInfoMapper;
import pl.rendator.rfcore.signal.cell.mapping.WcdmaCellInfoMapper;

public final class CellMapperFactory implements Factory<WcdmaCellInfoMapper> {
  private final Provider<CellMapper> mapperProvider;

  private final Provider<GsmLteCellInfoMapper> gsmLteProvider;

  public CellMapperFactory(Provider<CellMapper> mapperProvider,
      Provider<GsmLteCellInfoMapper> gsmLteProvider) {
    this.mapperProvider = mapperProvider;
    this.gsmLteProvider = gsmLteProvider;
  }

  @Override
  public WcdmaCellInfoMapper get() {
    return provide();
  }

  public WcdmaCellInfoMapper provide() {
    // Each call resolves gsmLteProvider again and this factory keeps no instance, so whether the
    // fallback is shared depends on how that provider is scoped.
    return newInstance(mapperProvider, gsmLteProvider.get());
  }

  public static CellMapperFactory create(Provider<CellMapper> mapperProvider,
      Provider<GsmLteCellInfoMapper> gsmLteProvider) {
    return new CellMapperFactory(mapperProvider, gsmLteProvider);
  }

  public static WcdmaCellInfoMapper newInstance(Provider<CellMapper> mapper,
      GsmLteCellInfoMapper gsmLte) {
    return Preconditions.checkNotNullFromProvides(SignalModule.provideWcdmaMapper(mapper, gsmLte));
  }
}
