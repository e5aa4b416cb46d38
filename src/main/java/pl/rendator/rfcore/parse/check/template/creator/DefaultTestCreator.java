/*
 * Maps a TestType to a fresh test from a ParseUtils factory and does no configuration of its own,
 * so it can sit at the end of the delegating chains in this package. Pro variants share the
 * factory of their plain type, and COMPOSITE and every FULL variant get a composite.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.tests.ControllableTask;

public class DefaultTestCreator implements TestCreator<BaseParseTest<? extends ControllableTask>> {
    @Override
    public BaseParseTest<? extends ControllableTask> createTest(TestType testType) {
        switch (testType) {
            case PING:
                return ParseUtils.createLatency();
            case COMPOSITE:
            case FULL:
            case FULL_AND_YOUTUBE:
            case FULL_AND_YOUTUBE_PRO:
            case FULL_AND_VKONTAKTE:
            case FULL_AND_VKONTAKTE_PRO:
            case FULL_AND_VIDEO:
            case FULL_AND_VIDEO_PRO:
                return ParseUtils.createComposite();
            case YOUTUBE:
            case YOUTUBE_PRO:
                return ParseUtils.createYoutube();
            case VKONTAKTE:
            case VKONTAKTE_PRO:
                return ParseUtils.createVkontakte();
            case DOWNLOAD:
                return ParseUtils.createDownload();
            case UPLOAD:
                return ParseUtils.createUpload();
            case STREAMING:
            case STREAMING_PRO:
                return ParseUtils.createStreaming();
            // Any type not listed, UNKNOWN included, yields null, which callers such as the
            // template creator pass straight back.
            default:
                return null;
        }
    }
}
