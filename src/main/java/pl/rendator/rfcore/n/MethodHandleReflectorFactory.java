/*
 * Dagger Factory for MethodHandleReflector. getInstance returns one lazily created factory via the
 * holder class, and get() constructs a new reflector on every call, repeating its Class method
 * lookups.
 */
package pl.rendator.rfcore.n;

import dagger.internal.Factory;

public final class MethodHandleReflectorFactory implements Factory<MethodHandleReflector> {
    public static MethodHandleReflectorFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static MethodHandleReflector createMethodHandleReflector() {
        return new MethodHandleReflector();
    }

    @Override
    public MethodHandleReflector get() {
        return createMethodHandleReflector();
    }

    private static final class InstanceHolder {
        private static final MethodHandleReflectorFactory INSTANCE = new MethodHandleReflectorFactory();
    }
}
