/*
 * Supplies an NrCellInfoMapper from SignalModule.provideNrMapper. That method receives a resolved
 * Cell234FactoryAlt and a Provider of CellMapper that has not been resolved.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell.mapping.Cell234FactoryAlt;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cell.mapping.NrCellInfoMapper;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CellPairFactory implements Factory<NrCellInfoMapper> {
  private final Provider<CellMapper> cellMapperProvider;

  private final Provider<Cell234FactoryAlt> cell234FactoryAltProvider;

  public CellPairFactory(Provider<CellMapper> cellMapperProvider,
      Provider<Cell234FactoryAlt> cell234FactoryAltProvider) {
    this.cellMapperProvider = cellMapperProvider;
    this.cell234FactoryAltProvider = cell234FactoryAltProvider;
  }

  @Override
  public NrCellInfoMapper get() {
    // Only Cell234FactoryAlt is resolved here. The CellMapper provider is handed over as is,
    // because the CellMapper binding itself takes a Provider of NrCellInfoMapper.
    return proxyProvideNrCellInfoMapper(cellMapperProvider, cell234FactoryAltProvider.get());
  }

  public static CellPairFactory create(Provider<CellMapper> cellMapperProvider,
      Provider<Cell234FactoryAlt> cell234FactoryAltProvider) {
    return new CellPairFactory(cellMapperProvider, cell234FactoryAltProvider);
  }

  public static NrCellInfoMapper proxyProvideNrCellInfoMapper(
      Provider<CellMapper> cellMapperProvider, Cell234FactoryAlt cell234FactoryAlt) {
    // A null from provideNrMapper is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(SignalModule.provideNrMapper(cellMapperProvider, cell234FactoryAlt));
  }
}
