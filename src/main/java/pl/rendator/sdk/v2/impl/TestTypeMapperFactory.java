/*
 * Dagger factory whose single lazily created instance, reached through getInstance(), makes a
 * fresh TestTypeMapper on every get() or provide() call.
 */
package pl.rendator.sdk.v2.impl;

import dagger.internal.Factory;

public final class TestTypeMapperFactory implements Factory {
    private static final class Holder {
        /**
         * Created when Holder first loads on the first getInstance() call; class initialization
         * keeps it a single instance.
         */
        private static final TestTypeMapperFactory INSTANCE = new TestTypeMapperFactory();
    }

    public static TestTypeMapperFactory getInstance() {
        return Holder.INSTANCE;
    }

    public static TestTypeMapper provideTestTypeMapper() {
        return new TestTypeMapper();
    }

    public TestTypeMapper provide() {
        return provideTestTypeMapper();
    }

    @Override
    public Object get() {
        return provide();
    }
}
