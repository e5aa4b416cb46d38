/*
 * Supplies the CellSource by resolving a CellRepository, a CellMapper and LiveDataTransforms, then
 * passing all three to SignalModule.provideCellSource. Unlike the mapper factories, it resolves
 * every dependency before the call. As a result, obtaining a CellSource always builds a CellMapper
 * as well.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cellrepo.CellRepository;
import pl.rendator.rfcore.signal.cellrepo.CellSource;
import pl.rendator.rfcore.storage.LiveDataTransforms;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CellStoreFactory implements Factory<CellSource> {
  private final Provider<CellRepository> cellRepositoryProvider;

  private final Provider<CellMapper> cellMapperProvider;

  private final Provider<LiveDataTransforms> liveDataTransformsProvider;

  public CellStoreFactory(Provider<CellRepository> cellRepositoryProvider,
      Provider<CellMapper> cellMapperProvider,
      Provider<LiveDataTransforms> liveDataTransformsProvider) {
    this.cellRepositoryProvider = cellRepositoryProvider;
    this.cellMapperProvider = cellMapperProvider;
    this.liveDataTransformsProvider = liveDataTransformsProvider;
  }

  @Override
  public CellSource get() {
    // Dependencies resolve in argument order: repository, then mapper, then transforms. An
    // exception from one of them stops the ones after it.
    return proxyProvideCellSource(cellRepositoryProvider.get(), cellMapperProvider.get(), liveDataTransformsProvider.get());
  }

  public static CellStoreFactory create(Provider<CellRepository> cellRepositoryProvider,
      Provider<CellMapper> cellMapperProvider,
      Provider<LiveDataTransforms> liveDataTransformsProvider) {
    return new CellStoreFactory(cellRepositoryProvider, cellMapperProvider, liveDataTransformsProvider);
  }

  public static CellSource proxyProvideCellSource(CellRepository cellRepository,
      CellMapper cellMapper, LiveDataTransforms liveDataTransforms) {
    // A null CellSource from SignalModule becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(SignalModule.provideCellSource(cellRepository, cellMapper, liveDataTransforms));
  }
}
