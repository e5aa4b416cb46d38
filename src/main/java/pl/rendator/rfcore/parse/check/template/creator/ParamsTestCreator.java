/*
 * Wraps another creator and stamps every test it returns with the same TestParams2 instance; tests
 * that build nested tests get this creator, so those nested tests receive the params too.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.tests.ControllableTask;

public class ParamsTestCreator<T extends BaseParseTest<? extends ControllableTask>> extends DelegatingTestCreator<T> {
    private final TestParams2 params;

    public ParamsTestCreator(TestParams2 params, TestCreator<T> creator) {
        super(creator);
        this.params = params;
    }

    @Override
    public T createTest(TestType testType) {
        T test = super.createTest(testType);
        test.setTestParams(params);
        if (test instanceof TestCreatorAware) {
            ((TestCreatorAware) test).setTestCreator(this);
        }
        return test;
    }
}
