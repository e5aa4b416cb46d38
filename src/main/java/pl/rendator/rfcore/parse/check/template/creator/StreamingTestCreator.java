/*
 * Restricts a delegate to streaming tests: only TestType.STREAMING is passed on and cast to
 * Streaming, and every other type, STREAMING_PRO included, yields null. TemplateTestCreator gives
 * one to each Vkontakte test.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Streaming;

public class StreamingTestCreator extends DelegatingTestCreator {
    public StreamingTestCreator(TestCreator creator) {
        super(creator);
    }

    @Override
    public BaseParseTest createTest(TestType testType) {
        return createStreaming(testType);
    }

    public Streaming createStreaming(TestType testType) {
        if (testType == TestType.STREAMING) {
            return (Streaming) super.createTest(testType);
        }
        return null;
    }
}
