/*
 * Supplies a Cell24Factory by resolving a Cell234Factory and passing it to
 * SignalModule.provideCell24Factory. Each get() makes a fresh call, with no caching.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell.mapping.Cell234Factory;
import pl.rendator.rfcore.signal.cell.mapping.Cell24Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CellMapperFactory2 implements Factory<Cell24Factory> {
  private final Provider<Cell234Factory> cell234FactoryProvider;

  public CellMapperFactory2(Provider<Cell234Factory> cell234FactoryProvider) {
    this.cell234FactoryProvider = cell234FactoryProvider;
  }

  @Override
  public Cell24Factory get() {
    return proxyProvideCell24Factory(cell234FactoryProvider.get());
  }

  public static CellMapperFactory2 create(Provider<Cell234Factory> cell234FactoryProvider) {
    return new CellMapperFactory2(cell234FactoryProvider);
  }

  public static Cell24Factory proxyProvideCell24Factory(Cell234Factory cellFactory) {
    // A null result from provideCell24Factory becomes a NullPointerException instead of an
    // injected null.
    return Preconditions.checkNotNullFromProvides(SignalModule.provideCell24Factory(cellFactory));
  }
}
