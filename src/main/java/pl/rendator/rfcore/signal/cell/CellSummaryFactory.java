/*
 * Last link of the mapper chain. It resolves an NrCellInfoMapper and passes it to
 * SignalModule.provideAllGenerationsFactory, whose result is one of the providers that
 * CellManagerFactory hands on.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell.mapping.AllGenerationsFactory;
import pl.rendator.rfcore.signal.cell.mapping.NrCellInfoMapper;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CellSummaryFactory implements Factory<AllGenerationsFactory> {
  private final Provider<NrCellInfoMapper> nrCellInfoMapperProvider;

  public CellSummaryFactory(Provider<NrCellInfoMapper> nrCellInfoMapperProvider) {
    this.nrCellInfoMapperProvider = nrCellInfoMapperProvider;
  }

  @Override
  public AllGenerationsFactory get() {
    return proxyProvideAllGenerationsFactory(nrCellInfoMapperProvider.get());
  }

  public static CellSummaryFactory create(Provider<NrCellInfoMapper> nrCellInfoMapperProvider) {
    return new CellSummaryFactory(nrCellInfoMapperProvider);
  }

  public static AllGenerationsFactory proxyProvideAllGenerationsFactory(
      NrCellInfoMapper nrCellInfoMapper) {
    // A null result is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(SignalModule.provideAllGenerationsFactory(nrCellInfoMapper));
  }
}
