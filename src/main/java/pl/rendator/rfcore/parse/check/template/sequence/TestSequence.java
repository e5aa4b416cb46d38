/*
 * Contract for a stream of tests: callers check hasNext and pass next the creator that builds each
 * test, while getProgress reports how far the stream has gone.
 */
package pl.rendator.rfcore.parse.check.template.sequence;

import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;

public interface TestSequence<T extends BaseParseTest<? extends ControllableTask>> {
    T next(TestCreator<T> creator);

    /**
     * Get integer progress between 0 and 100
     *
     * @return progress in percent
     */
    int getProgress();

    boolean hasNext();

    void stop();
}
