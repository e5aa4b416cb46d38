/*
 * Makes each index yield repeatsFor(index) tests: remaining counts the extra copies left for the
 * current index.
 */
package pl.rendator.rfcore.parse.check.template.sequence;

import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;

public abstract class RepeatingSequence<T extends BaseParseTest<? extends ControllableTask>> extends IndexedSequence<T> {
    private int remaining = 0;

    @Override
    public T next(TestCreator<T> factory) {
        if (remaining-- > 0) {
            return createAt(factory, getIndex());
        }
        // E.g. if repeatsFor gives 3, this call creates the first test and sets remaining to 2,
        // and the next two calls reuse the same index.
        remaining = repeatsFor(getIndex() + 1) - 1;

        return super.next(factory);
    }

    protected abstract int repeatsFor(int index);

    @Override
    public boolean hasMore() {
        return remaining > 0 || super.hasMore();
    }
}
