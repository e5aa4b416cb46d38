/*
 * Lets a test that builds nested tests receive the creator it should use for them.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.tests.ControllableTask;

public interface TestCreatorAware<T extends BaseParseTest<? extends ControllableTask>> {
    void setTestCreator(TestCreator<T> creator);
}
