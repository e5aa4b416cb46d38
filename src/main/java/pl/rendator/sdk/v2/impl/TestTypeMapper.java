/*
 * Translates the parse layer's BaseParseTest.TestType2 into the SDK's TestType, mostly one to one;
 * null and unmatched constants become UNKNOWN.
 */
package pl.rendator.sdk.v2.impl;

import javax.inject.Inject;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.sdk.TestType;

public class TestTypeMapper {
    private static final String TAG = "l";

    @Inject
    public TestTypeMapper() {
    }

    public TestType toTestType(BaseParseTest.TestType2 testType) {
        if (testType == null) {
            return TestType.UNKNOWN;
        }

        switch (testType) {
            case LATENCY:
                return TestType.LATENCY;
            case DOWNLOAD:
                return TestType.DOWNLOAD;
            case UPLOAD:
                return TestType.UPLOAD;
            case COMPOSITE:
                return TestType.COMPOSITE;
            // WARM_UP and BEST_TARGET both collapse into PREPARE, so callers cannot tell them
            // apart from the result.
            case WARM_UP:
            case BEST_TARGET:
                return TestType.PREPARE;
            case STREAMING:
                return TestType.STREAMING;
            case YOUTUBE:
                return TestType.YOUTUBE;
            case VKONTAKTE:
                return TestType.VKONTAKTE;
            // Any TestType2 constant without its own case above lands here as UNKNOWN.
            default:
                return TestType.UNKNOWN;
        }
    }
}
