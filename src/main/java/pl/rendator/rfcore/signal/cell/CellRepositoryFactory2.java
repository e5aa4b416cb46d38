/*
 * Turns a Cell24Factory into a Cell234FactoryAlt through SignalModule.provideCell234FactoryAlt.
 * This is one step in the chain that runs from Cell234Factory to Cell24Factory to
 * Cell234FactoryAlt.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell.mapping.Cell234FactoryAlt;
import pl.rendator.rfcore.signal.cell.mapping.Cell24Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CellRepositoryFactory2 implements Factory<Cell234FactoryAlt> {
  private final Provider<Cell24Factory> cell24FactoryProvider;

  public CellRepositoryFactory2(Provider<Cell24Factory> cell24FactoryProvider) {
    this.cell24FactoryProvider = cell24FactoryProvider;
  }

  @Override
  public Cell234FactoryAlt get() {
    // The Cell24Factory is resolved again on every get() call.
    return proxyProvideCell234FactoryAlt(cell24FactoryProvider.get());
  }

  public static CellRepositoryFactory2 create(Provider<Cell24Factory> cell24FactoryProvider) {
    return new CellRepositoryFactory2(cell24FactoryProvider);
  }

  public static Cell234FactoryAlt proxyProvideCell234FactoryAlt(Cell24Factory cellFactory) {
    // A null result is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(SignalModule.provideCell234FactoryAlt(cellFactory));
  }
}
