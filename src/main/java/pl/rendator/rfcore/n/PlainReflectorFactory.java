/*
 * Dagger Factory for PlainReflector. getInstance hands out one factory created lazily by the
 * holder class, and get() returns a new PlainReflector on every call.
 */
package pl.rendator.rfcore.n;

import dagger.internal.Factory;

public final class PlainReflectorFactory implements Factory<PlainReflector> {
    public static PlainReflectorFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static PlainReflector createPlainReflector() {
        return new PlainReflector();
    }

    @Override
    public PlainReflector get() {
        return createPlainReflector();
    }

    private static final class InstanceHolder {
        private static final PlainReflectorFactory INSTANCE = new PlainReflectorFactory();
    }
}
