package pl.rendator.rfcore.signal.cell.strength;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds CellProviderSet; get() constructs a new instance each time.
 */
public final class CellProviderSetFactory implements Factory<CellProviderSet> {
  private final Provider<StrengthProvider> strengthProvider;

  public CellProviderSetFactory(Provider<StrengthProvider> strengthProvider) {
    this.strengthProvider = strengthProvider;
  }

  @Override
  public CellProviderSet get() {
    return new CellProviderSet(strengthProvider.get());
  }

  public static CellProviderSetFactory create(Provider<StrengthProvider> strengthProvider) {
    return new CellProviderSetFactory(strengthProvider);
  }
}
