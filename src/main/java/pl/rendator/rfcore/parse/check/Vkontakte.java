/*
 * Defines a web video test stored as a Parse class. Its created test is a regex-based parser that
 * strips every backslash from decoded stream URLs. setTestCreator wraps the given creator so each
 * Streaming test it produces is linked back to this instance through setVkontakte.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

@ParseClassName(Vkontakte.PARSE_CLASS_NAME)
public class Vkontakte extends BaseWebVideoTest<Vkontakte.VkontakteSource>{
    public static final String PARSE_CLASS_NAME = "Vkontakte";

    public static ValueSource<Vkontakte> createFactory() {
        return createDefaultMultiFactory(Vkontakte.class, PARSE_CLASS_NAME);
    }

    @Override
    public Vkontakte.VkontakteSource createTest() {
        return new VkontakteSource(getUrl());
    }

    @Override
    public TestType2 getType() {
        return TestType2.VKONTAKTE;
    }

    @Override
    public void setTestCreator(TestCreator<Streaming> creator) {
        // The wrapper casts the delegate's result to Streaming, so the delegate must return
        // Streaming for every TestType or a ClassCastException follows.
        super.setTestCreator(new DelegatingTestCreator(creator) {
            @Override
            public BaseParseTest createTest(TestType testType) {
                return createStreamingTest(testType);
            }

            public Streaming createStreamingTest(TestType testType) {
                Streaming t = (Streaming) super.createTest(testType);
                t.setVkontakte(Vkontakte.this);
                return t;
            }
        });
    }

    public class VkontakteSource extends RegexVideoParser {
        protected VkontakteSource(String url) {
            super(url);
        }

        @Override
        protected String decodeStreamUrl(String url) {
            return super.decodeStreamUrl(url).replace("\\", "");
        }
    }
}
