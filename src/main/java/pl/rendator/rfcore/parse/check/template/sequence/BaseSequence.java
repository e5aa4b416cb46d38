/*
 * Adds a stop switch over hasMore: after stop, hasNext returns false for good, whatever hasMore
 * says.
 */
package pl.rendator.rfcore.parse.check.template.sequence;

import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;

public abstract class BaseSequence<T extends BaseParseTest<? extends ControllableTask>> implements TestSequence<T> {
    /**
     * Volatile so that a stop from another thread is seen by the next hasNext.
     */
    private volatile boolean stopped = false;

    protected abstract boolean hasMore();

    @Override
    public final boolean hasNext() {
        return !stopped && hasMore();
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
