/*
 * Builds FallbackCellMapper instances for the Dagger graph: create wraps a Provider, and each get
 * call constructs a new mapper around that same provider through the static provideInstance.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FallbackCellMapperFactory implements Factory<FallbackCellMapper> {
    private final Provider<CellMapper> provider;

    public FallbackCellMapperFactory(Provider<CellMapper> provider) {
        this.provider = provider;
    }

    @Override
    public FallbackCellMapper get() {
        return provideInstance(provider);
    }

    public static FallbackCellMapper provideInstance(Provider<CellMapper> provider) {
        return new FallbackCellMapper(provider);
    }

    public static FallbackCellMapperFactory create(Provider<CellMapper> provider) {
        return new FallbackCellMapperFactory(provider);
    }
}
