/*
 * Factory contract that turns a TestType into a test; the implementations here may return null.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.tests.ControllableTask;

public interface TestCreator<T extends BaseParseTest<? extends ControllableTask>> {
    T createTest(TestType testType);
}
