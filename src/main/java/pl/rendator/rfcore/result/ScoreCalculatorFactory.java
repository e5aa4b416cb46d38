/*
 * Dagger factory for ScoreCalculator. One factory instance is created on first use through the
 * holder class, and get, provide and newInstance each construct a new calculator rather than
 * reusing one.
 */
package pl.rendator.rfcore.result;

import dagger.internal.Factory;

public final class ScoreCalculatorFactory implements Factory<ScoreCalculator> {

    private static final class InstanceHolder {
        private static final ScoreCalculatorFactory INSTANCE = new ScoreCalculatorFactory();
    }

    @Override
    public ScoreCalculator get() {
        return provide();
    }

    public static ScoreCalculatorFactory getInstance() {
        return ScoreCalculatorFactory.InstanceHolder.INSTANCE;
    }

    public static ScoreCalculator newInstance() {
        return new ScoreCalculator();
    }

    public ScoreCalculator provide() {
        return newInstance();
    }
}
