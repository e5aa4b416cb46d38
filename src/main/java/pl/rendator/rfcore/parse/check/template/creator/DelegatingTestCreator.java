/*
 * Forwards creation to a wrapped creator and narrows the result to T; subclasses call
 * super.createTest to get a raw test and then adjust it.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.tests.ControllableTask;

public class DelegatingTestCreator<T extends BaseParseTest<? extends ControllableTask>> implements TestCreator<T> {
    private final TestCreator<? extends BaseParseTest<? extends ControllableTask>> delegate;

    public DelegatingTestCreator(TestCreator<? extends BaseParseTest<? extends ControllableTask>> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T createTest(TestType type) {
        // The cast is unchecked, so a mismatched subtype fails only where the caller uses the
        // result.
        return (T) delegate.createTest(type);
    }
}
