/*
 * Creates a test through the delegate, then configures it from a ParseTemplate according to the
 * requested type. Full types become composites whose stages are fixed TestType arrays created back
 * through this same creator, so the template also configures each stage. Vkontakte tests receive a
 * StreamingTestCreator wrapping this creator, so any test they create through it is a STREAMING
 * test with the template's non-pro streaming settings.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.check.template.sequence.ArraySequence;
import pl.rendator.rfcore.tests.ControllableTask;

public class TemplateTestCreator extends DelegatingTestCreator<BaseParseTest<? extends ControllableTask>> {
    private final ParseTemplate template;

    public TemplateTestCreator(ParseTemplate template, TestCreator<BaseParseTest<? extends ControllableTask>> creator) {
        super(creator);
        this.template = template;
    }

    /**
     * Stage lists for the full composites, run in array order: each starts with PING, DOWNLOAD,
     * UPLOAD and the video variants append their stages, e.g. FULL_AND_VIDEO_PRO adds YOUTUBE_PRO
     * then VKONTAKTE_PRO.
     */
    private static final TestType[] fullTypes = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD};
    private static final TestType[] fullAndVideoTypes = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE, TestType.VKONTAKTE};
    private static final TestType[] fullAndVideoProTypes = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE_PRO, TestType.VKONTAKTE_PRO};
    private static final TestType[] fullAndVkontakteTypes = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.VKONTAKTE};
    private static final TestType[] fullAndVkontaktePro = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.VKONTAKTE_PRO};
    private static final TestType[] fullAndYoutubeTypes = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE};
    private static final TestType[] fullAndYoutubeProTypes = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE_PRO};

    /**
     * Each test is cast to the class its type implies, so the delegate has to return that class,
     * e.g. a Latency for PING; COMPOSITE and any unlisted type come back unconfigured.
     */
    private BaseParseTest<? extends ControllableTask> applyTestType(TestType type, BaseParseTest<? extends ControllableTask> test) {
        switch (type) {
            case PING:
                return template.configureLatency((Latency) test);
            case DOWNLOAD:
                return template.configureDownload((Download) test);
            case UPLOAD:
                return template.configureUpload((Upload) test);
            case FULL:
                return setupComposite((Composite) test, fullTypes);
            case FULL_AND_VIDEO:
                return setupComposite((Composite) test, fullAndVideoTypes);
            case FULL_AND_VIDEO_PRO:
                return setupComposite((Composite) test, fullAndVideoProTypes);
            case FULL_AND_YOUTUBE:
                return setupComposite((Composite) test, fullAndYoutubeTypes);
            case FULL_AND_YOUTUBE_PRO:
                return setupComposite((Composite) test, fullAndYoutubeProTypes);
            case FULL_AND_VKONTAKTE:
                return setupComposite((Composite) test, fullAndVkontakteTypes);
            case FULL_AND_VKONTAKTE_PRO:
                return setupComposite((Composite) test, fullAndVkontaktePro);
            case STREAMING:
                // The boolean selects the pro settings, and STREAMING_PRO, YOUTUBE_PRO and
                // VKONTAKTE_PRO pass true.
                return template.configureStreaming((Streaming) test, false);
            case STREAMING_PRO:
                return template.configureStreaming((Streaming) test, true);
            case VKONTAKTE:
                return setupVkontakte((Vkontakte) test, false);
            case VKONTAKTE_PRO:
                return setupVkontakte((Vkontakte) test, true);
            case YOUTUBE:
                return template.configureYoutube((Youtube) test, false);
            case YOUTUBE_PRO:
                return template.configureYoutube((Youtube) test, true);
            default:
                return test;
        }

    }

    private Composite setupComposite(Composite composite, final TestType[] types) {
        // Each composite gets its own ArraySequence over the shared static array, and this creator
        // builds its stages, so a FULL composite yields a Latency, Download and Upload configured
        // here.
        composite.setTestProvider(new ArraySequence<>(types));
        composite.setTestCreator(this);
        return composite;
    }


    private Vkontakte setupVkontakte(Vkontakte vkontakte, boolean pro) {
        template.configureVkontakte(vkontakte, pro);
        // This is set after the template call, so the streaming-only creator is the one the
        // Vkontakte keeps, for the pro variant as well.
        vkontakte.setTestCreator(new StreamingTestCreator(this));
        return vkontakte;
    }

    @Override
    public BaseParseTest<? extends ControllableTask> createTest(TestType type) {
        BaseParseTest<? extends ControllableTask> test = super.createTest(type);
        // A null from the delegate, such as for UNKNOWN with DefaultTestCreator, is returned
        // before any configuration.
        if (test == null) {
            return null;
        }
        // Set first, so a creator chosen by applyTestType for this type is kept.
        if (test instanceof TestCreatorAware) {
            ((TestCreatorAware) test).setTestCreator(this);
        }
        // The value applyTestType returns is not used and the delegate's object is returned, so
        // only changes made to that object take effect.
        applyTestType(type, test);
        return test;
    }


}
