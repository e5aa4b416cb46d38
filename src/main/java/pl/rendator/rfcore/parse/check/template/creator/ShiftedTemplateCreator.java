/*
 * Sequence of tests whose reported size stays two ahead of its index: at index 0 it reports 2, at
 * index 5 it reports 7.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.sequence.IndexedSequence;
import pl.rendator.rfcore.tests.ControllableTask;

public abstract class ShiftedTemplateCreator<T extends BaseParseTest<? extends ControllableTask>> extends IndexedSequence<T> {
    @Override
    protected int size() {
        // two entries more than the current index
        return getIndex() + 2;
    }
}
