/*
 * Builds the CellMapper for injection by handing SignalModule.provideCellMapper a resolved
 * BuildInfo plus seven providers for mappers and factories. Those seven are passed unresolved, so
 * SignalModule decides which of them to call and when. Each get() produces a new result, since
 * nothing is cached here. A null result from SignalModule is rejected with an exception instead of
 * being injected.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.signal.cell.mapping.AllGenerationsFactory;
import pl.rendator.rfcore.signal.cell.mapping.Cell234Factory;
import pl.rendator.rfcore.signal.cell.mapping.Cell234FactoryAlt;
import pl.rendator.rfcore.signal.cell.mapping.Cell24Factory;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cell.mapping.GsmLteCellInfoMapper;
import pl.rendator.rfcore.signal.cell.mapping.NrCellInfoMapper;
import pl.rendator.rfcore.signal.cell.mapping.WcdmaCellInfoMapper;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CellManagerFactory implements Factory<CellMapper> {
  // The only dependency that is resolved inside get(); SignalModule receives it as an instance
  // rather than as a Provider.
  private final Provider<BuildInfo> buildInfoProvider;

  private final Provider<GsmLteCellInfoMapper> gsmLteCellInfoMapperProvider;

  private final Provider<WcdmaCellInfoMapper> wcdmaCellInfoMapperProvider;

  private final Provider<Cell234Factory> cell234FactoryProvider;

  private final Provider<Cell24Factory> cell24FactoryProvider;

  private final Provider<Cell234FactoryAlt> cell234FactoryAltProvider;

  // Passed on unresolved. CellPairFactory in turn passes a Provider of CellMapper into the
  // NrCellInfoMapper binding. Deferring both lets the two bindings refer to each other without
  // either being built while the other is being constructed.
  private final Provider<NrCellInfoMapper> nrCellInfoMapperProvider;

  private final Provider<AllGenerationsFactory> allGenerationsFactoryProvider;

  // Only stores the providers; nothing is resolved until get().
  public CellManagerFactory(Provider<BuildInfo> buildInfoProvider,
      Provider<GsmLteCellInfoMapper> gsmLteCellInfoMapperProvider,
      Provider<WcdmaCellInfoMapper> wcdmaCellInfoMapperProvider,
      Provider<Cell234Factory> cell234FactoryProvider,
      Provider<Cell24Factory> cell24FactoryProvider,
      Provider<Cell234FactoryAlt> cell234FactoryAltProvider,
      Provider<NrCellInfoMapper> nrCellInfoMapperProvider,
      Provider<AllGenerationsFactory> allGenerationsFactoryProvider) {
    this.buildInfoProvider = buildInfoProvider;
    this.gsmLteCellInfoMapperProvider = gsmLteCellInfoMapperProvider;
    this.wcdmaCellInfoMapperProvider = wcdmaCellInfoMapperProvider;
    this.cell234FactoryProvider = cell234FactoryProvider;
    this.cell24FactoryProvider = cell24FactoryProvider;
    this.cell234FactoryAltProvider = cell234FactoryAltProvider;
    this.nrCellInfoMapperProvider = nrCellInfoMapperProvider;
    this.allGenerationsFactoryProvider = allGenerationsFactoryProvider;
  }

  @Override
  public CellMapper get() {
    // buildInfoProvider.get() is called on every invocation, so each CellMapper is built with
    // whatever BuildInfo that binding supplies at that moment.
    return proxyProvideCellMapper(buildInfoProvider.get(), gsmLteCellInfoMapperProvider, wcdmaCellInfoMapperProvider, cell234FactoryProvider, cell24FactoryProvider, cell234FactoryAltProvider, nrCellInfoMapperProvider, allGenerationsFactoryProvider);
  }

  // Static wiring entry point for the injection graph; it is equivalent to calling the
  // constructor.
  public static CellManagerFactory create(Provider<BuildInfo> buildInfoProvider,
      Provider<GsmLteCellInfoMapper> gsmLteCellInfoMapperProvider,
      Provider<WcdmaCellInfoMapper> wcdmaCellInfoMapperProvider,
      Provider<Cell234Factory> cell234FactoryProvider,
      Provider<Cell24Factory> cell24FactoryProvider,
      Provider<Cell234FactoryAlt> cell234FactoryAltProvider,
      Provider<NrCellInfoMapper> nrCellInfoMapperProvider,
      Provider<AllGenerationsFactory> allGenerationsFactoryProvider) {
    return new CellManagerFactory(buildInfoProvider, gsmLteCellInfoMapperProvider, wcdmaCellInfoMapperProvider, cell234FactoryProvider, cell24FactoryProvider, cell234FactoryAltProvider, nrCellInfoMapperProvider, allGenerationsFactoryProvider);
  }

  // Lets a caller that already holds a BuildInfo obtain a CellMapper without a factory instance.
  public static CellMapper proxyProvideCellMapper(BuildInfo buildInfo,
      Provider<GsmLteCellInfoMapper> gsmLteCellInfoMapperProvider,
      Provider<WcdmaCellInfoMapper> wcdmaCellInfoMapperProvider,
      Provider<Cell234Factory> cell234FactoryProvider,
      Provider<Cell24Factory> cell24FactoryProvider,
      Provider<Cell234FactoryAlt> cell234FactoryAltProvider,
      Provider<NrCellInfoMapper> nrCellInfoMapperProvider,
      Provider<AllGenerationsFactory> allGenerationsFactoryProvider) {
    // checkNotNullFromProvides throws NullPointerException if provideCellMapper returns null, so
    // an injected CellMapper is never null.
    return Preconditions.checkNotNullFromProvides(SignalModule.provideCellMapper(buildInfo, gsmLteCellInfoMapperProvider, wcdmaCellInfoMapperProvider, cell234FactoryProvider, cell24FactoryProvider, cell234FactoryAltProvider, nrCellInfoMapperProvider, allGenerationsFactoryProvider));
  }
}
