/*
 * Turns a fixed array of test types into a sequence, so the nth next call creates a test of the
 * nth type.
 */
package pl.rendator.rfcore.parse.check.template.sequence;

import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class ArraySequence<T extends BaseParseTest<? extends ControllableTask>> extends IndexedSequence<T> {
    private final TestType[] types;

    public ArraySequence(TestType[] types) {
        this.types = types;
    }

    @Override
    protected int size() {
        return types.length;
    }

    @Override
    protected TestType typeAt(int index) {
        // Indexes outside the array yield UNKNOWN instead of throwing.
        if (index < 0 || index >= types.length) {
            return TestType.UNKNOWN;
        }

        return types[index];
    }
}
