package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

@ParseClassName(Youtube.PARSE_CLASS_NAME)
public class Youtube extends BaseWebVideoTest<Youtube.YoutubeSource> {
    public static final String PARSE_CLASS_NAME = "Youtube";

    public static ValueSource<Youtube> createFactory() {
        return createDefaultMultiFactory(Youtube.class, PARSE_CLASS_NAME);
    }

    @Override
    public YoutubeSource createTest() {
        return new YoutubeSource(getUrl());
    }

    @Override
    public TestType2 getType() {
        return TestType2.YOUTUBE;
    }

    @Override
    public void setTestCreator(TestCreator<Streaming> creator) {
        // The wrapper casts the delegate's result to Streaming, so the delegate must return
        // Streaming for every TestType.
        super.setTestCreator(new DelegatingTestCreator(creator) {
            @Override
            public BaseParseTest createTest(TestType testType) {
                return createStreamingTest(testType);
            }

            public Streaming createStreamingTest(TestType testType) {
                Streaming t = (Streaming) super.createTest(testType);
                t.setYoutube(Youtube.this);
                return t;
            }
        });
    }

    public class YoutubeSource extends RegexVideoParser {
        protected YoutubeSource(String url) {
            super(url);
        }

        @Override
        protected String decodeStreamUrl(String link) {
            return super.decodeStreamUrl(link).replace("\\u0026", "&");
        }
    }
}
