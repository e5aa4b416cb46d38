/*
 * First link of a chain that goes from WcdmaCellInfoMapper to Cell234Factory, then Cell24Factory,
 * Cell234FactoryAlt, NrCellInfoMapper and finally AllGenerationsFactory. This step resolves the
 * WCDMA mapper and passes it to SignalModule.provideCell234Factory.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell.mapping.Cell234Factory;
import pl.rendator.rfcore.signal.cell.mapping.WcdmaCellInfoMapper;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CellSourceFactory2 implements Factory<Cell234Factory> {
  private final Provider<WcdmaCellInfoMapper> wcdmaCellInfoMapperProvider;

  public CellSourceFactory2(Provider<WcdmaCellInfoMapper> wcdmaCellInfoMapperProvider) {
    this.wcdmaCellInfoMapperProvider = wcdmaCellInfoMapperProvider;
  }

  @Override
  public Cell234Factory get() {
    return proxyProvideCell234Factory(wcdmaCellInfoMapperProvider.get());
  }

  public static CellSourceFactory2 create(Provider<WcdmaCellInfoMapper> wcdmaCellInfoMapperProvider) {
    return new CellSourceFactory2(wcdmaCellInfoMapperProvider);
  }

  public static Cell234Factory proxyProvideCell234Factory(WcdmaCellInfoMapper wcdmaMapper) {
    // A null from provideCell234Factory becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(SignalModule.provideCell234Factory(wcdmaMapper));
  }
}
