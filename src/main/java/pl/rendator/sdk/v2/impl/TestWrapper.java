/*
 * Presents a BaseParseTest as the SDK's ITest, reading the id straight from it and converting its
 * type through TestTypeMapper on each call. Equality depends only on the wrapped test, so wrappers
 * with different mappers can still be equal.
 */
package pl.rendator.sdk.v2.impl;

import java.util.Objects;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestWrapper implements ISpeedtestManager.ITest {
    public final BaseParseTest<?> test;

    private final TestTypeMapper typeMapper;

    public TestWrapper(BaseParseTest<?> test, TestTypeMapper typeMapper) {
        this.test = test;
        this.typeMapper = typeMapper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TestWrapper that = (TestWrapper) o;

        // hashCode below hashes this same single field, which keeps it consistent with equals.
        return test.equals(that.test);
    }

    @Override
    public String getId() {
        return test.getObjectId();
    }

    @Override
    public TestType getTestType() {
        return typeMapper.toTestType(test.getType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(test);
    }
}
