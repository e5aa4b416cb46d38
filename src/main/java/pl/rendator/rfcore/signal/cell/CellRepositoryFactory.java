/*
 * Dagger factory that assembles a CellRepository from six injected dependencies. provide()
 * resolves every provider on each call and passes the results to newInstance, which calls the
 * constructor directly. The factory caches nothing itself, so each get() constructs a new
 * repository.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.ServiceStateMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cellrepo.CellSource;
import pl.rendator.rfcore.signal.cell.strength.CellProviderSet;
import pl.rendator.rfcore.storage.LiveDataTransforms;

public final class CellRepositoryFactory implements Factory<CellRepository> {
  private final Provider<SignalStore> storeProvider;

  private final Provider<CellMapper> cellSourceProvider;

  private final Provider<CellSource> cellAnalyzerProvider;

  private final Provider<CellProviderSet> cellStrategyProvider;

  /**
   * Despite its name, this supplies the LiveDataTransforms helper that the repository uses for
   * every mapped LiveData.
   */
  private final Provider<LiveDataTransforms> locationProvider;

  /**
   * Supplies the ServiceStateMonitor whose cell identity the repository merges into its cell list.
   */
  private final Provider<ServiceStateMonitor> settingsProvider;

  public CellRepositoryFactory(
      Provider<SignalStore> storeProvider,
      Provider<CellMapper> cellSourceProvider,
      Provider<CellSource> cellAnalyzerProvider,
      Provider<CellProviderSet> cellStrategyProvider,
      Provider<LiveDataTransforms> locationProvider,
      Provider<ServiceStateMonitor> settingsProvider) {
    this.storeProvider = storeProvider;
    this.cellSourceProvider = cellSourceProvider;
    this.cellAnalyzerProvider = cellAnalyzerProvider;
    this.cellStrategyProvider = cellStrategyProvider;
    this.locationProvider = locationProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public CellRepository get() {
    return provide();
  }

  public CellRepository provide() {
    // Arguments follow the constructor's order: store, mapper, cell source, strength provider set,
    // transforms, then service-state monitor.
    return newInstance(storeProvider.get(), cellSourceProvider.get(), cellAnalyzerProvider.get(), cellStrategyProvider.get(), locationProvider.get(), settingsProvider.get());
  }

  public static CellRepositoryFactory create(Provider<SignalStore> storeProvider,
      Provider<CellMapper> cellSourceProvider, Provider<CellSource> cellAnalyzerProvider,
      Provider<CellProviderSet> cellStrategyProvider,
      Provider<LiveDataTransforms> locationProvider,
      Provider<ServiceStateMonitor> settingsProvider) {
    return new CellRepositoryFactory(storeProvider, cellSourceProvider, cellAnalyzerProvider, cellStrategyProvider, locationProvider, settingsProvider);
  }

  public static CellRepository newInstance(SignalStore store, CellMapper cellSource,
      CellSource cellAnalyzer, CellProviderSet cellStrategy,
      LiveDataTransforms location,
      ServiceStateMonitor settings) {
    return new CellRepository(store, cellSource, cellAnalyzer, cellStrategy, location, settings);
  }
}
