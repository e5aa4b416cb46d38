/*
 * Dagger Factory for DefaultReflector. One factory instance is created lazily through the holder
 * class on the first getInstance call, while get() builds a fresh DefaultReflector each time.
 */
package pl.rendator.rfcore.n;

import dagger.internal.Factory;

public final class DefaultReflectorFactory implements Factory<DefaultReflector> {
    public static DefaultReflectorFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static DefaultReflector createDefaultReflector() {
        return new DefaultReflector();
    }

    @Override
    public DefaultReflector get() {
        return createDefaultReflector();
    }

    private static final class InstanceHolder {
        private static final DefaultReflectorFactory INSTANCE = new DefaultReflectorFactory();
    }
}
