/*
 * Walks indexes from 0 to size minus one: next advances the index first, then asks the creator for
 * a test of the type at that index.
 */
package pl.rendator.rfcore.parse.check.template.sequence;

import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public abstract class IndexedSequence<T extends BaseParseTest<? extends ControllableTask>> extends BaseSequence<T> {
    /**
     * -1 means nothing has been created yet, so the first next uses index 0.
     */
    private int index = -1;

    protected abstract int size();

    @Override
    public T next(TestCreator<T> factory) {
        return createAt(factory, ++index);
    }

    protected T createAt(TestCreator<T> factory, int index) {
        return factory.createTest(typeAt(index));
    }

    protected abstract TestType typeAt(int index);

    public int getIndex() {
        return index;
    }

    @Override
    public int getProgress() {
        if (index < 0 || size() == 0) return 0;

        // E.g. index 1 of 4 gives 25; integer division rounds down.
        return index * 100 / size();
    }

    @Override
    protected boolean hasMore() {
        return index + 1 < size();
    }
}
