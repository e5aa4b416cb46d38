/*
 * Dagger factory for RatingEvaluator. The factory itself is a lazily created singleton through the
 * holder class, while get, provide and newInstance each build a fresh evaluator with no caching.
 */
package pl.rendator.rfcore.result;

import dagger.internal.Factory;

public final class RatingEvaluatorFactory implements Factory<RatingEvaluator> {

    private static final class InstanceHolder {
        private static final RatingEvaluatorFactory INSTANCE = new RatingEvaluatorFactory();
    }

    @Override
    public RatingEvaluator get() {
        return provide();
    }

    public static RatingEvaluatorFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static RatingEvaluator newInstance() {
        return new RatingEvaluator();
    }

    public RatingEvaluator provide() {
        return newInstance();
    }
}
