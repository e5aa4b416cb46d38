/*
 * Dagger Factory that builds a CachingReflector around whatever Reflector the provider returns.
 * get() creates a new instance on every call, and create and createCachingReflector are static
 * entry points to the same construction.
 */
package pl.rendator.rfcore.n;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CachingReflectorFactory implements Factory<CachingReflector> {
    private final Provider<Reflector> delegateProvider;

    public CachingReflectorFactory(Provider<Reflector> delegateProvider) {
        this.delegateProvider = delegateProvider;
    }

    public static CachingReflector createCachingReflector(Reflector delegate) {
        return new CachingReflector(delegate);
    }

    public static CachingReflectorFactory create(Provider<Reflector> delegateProvider) {
        return new CachingReflectorFactory(delegateProvider);
    }

    @Override
    public CachingReflector get() {
        return createCachingReflector(delegateProvider.get());
    }
}
