/*
 * Builds a test from a JSON script. When the requested type is UNKNOWN it reads the type from the
 * script; it then has the delegate create the test and applies the script settings. The post-wait
 * applies to every type, while ping count and step time, video qualities and composite stages
 * apply only to their own types, and composite stages are read from the "stages" array through
 * JsonSequence.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.BaseVideoTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Resolution;
import pl.rendator.rfcore.parse.check.template.sequence.JsonSequence;
import pl.rendator.rfcore.tests.ControllableTask;

public class ScriptTestCreator extends DelegatingTestCreator<BaseParseTest<? extends ControllableTask>> {
    private static final String TAG = "f";
    private final JSONObject json;

    public ScriptTestCreator(JSONObject json, TestCreator<BaseParseTest<? extends ControllableTask>> creator) {
        super(creator);
        this.json = json;
    }

    /**
     * Names accepted in the script's "testType" field; each maps to one TestType, so streaming and
     * pro variants can't be named.
     */
    public enum ScriptType {
        PING(TestType.PING),
        DOWNLOAD(TestType.DOWNLOAD),
        UPLOAD(TestType.UPLOAD),
        YOUTUBE(TestType.YOUTUBE),
        COMPOSITE(TestType.COMPOSITE),
        VKONTAKTE(TestType.VKONTAKTE);

        public final TestType testType;

        ScriptType(TestType testType) {
            this.testType = testType;
        }

        public static ScriptType fromString(String name) {
            try {
                // valueOf needs the exact constant name, so "ping" is logged and rejected while
                // "PING" maps to TestType.PING.
                return valueOf(name);
            } catch (IllegalArgumentException e) {
                Logs.debug(TAG, "Unknown script test type " + name);
                return null;
            }
        }
    }

    private TestType parseTestType(JSONObject json) {
        if (json == null) {
            return null;
        }
        String typeId = json.optString("testType", null);
        if (typeId != null) {
            ScriptType type = ScriptType.fromString(typeId);
            if (type != null) {
                return type.testType;
            }
        }

        // Without a recognised name, any "stages" array marks the script as composite; with
        // neither, the result is null.
        JSONArray stages = json.optJSONArray("stages");
        if (stages != null) {
            return TestType.COMPOSITE;
        }
        return null;
    }

    private void parseVideoQualities(BaseVideoTest<?> test, JSONObject json) {
        JSONArray list = json.optJSONArray("quality");
        if (list == null) {
            return;
        }
        List<Resolution> qualities = new ArrayList<Resolution>();
        for (int i = 0; i < list.length(); i++) {
            // Labels Resolution doesn't recognise are dropped, so a list of only unknown labels
            // sets an empty list, while a missing key leaves the test's qualities untouched.
            Resolution r = Resolution.fromLabel(list.optString(i));
            if (r != Resolution.UNKNOWN) {
                qualities.add(r);
            }
        }
        test.setRequestedVideoQualities(qualities);
    }

    @Override
    public BaseParseTest<? extends ControllableTask> createTest(TestType type) {
        if (type == TestType.UNKNOWN) {
            type = parseTestType(json);
            if (type == null) {
                return null;
            }
        }
        BaseParseTest<? extends ControllableTask> test = super.createTest(type);
        // "postWait" is given in seconds
        int postWait = json.optInt("postWait", -1);
        // optInt yields -1 when the key is absent; only positive values are applied, e.g. 3
        // becomes 3000 ms, and 0 or negatives keep the test's default.
        if (postWait > 0) {
            test.setPostWaitMs(postWait * 1000);
        }

        switch (type) {
            case PING:
                Latency latency = (Latency) test;
                int count = json.optInt("count", -1);
                // -1 marks an absent key, so an explicit -1 in the script is ignored as well.
                if (count != -1) {
                    latency.setCount(count);
                }
                int stepTime = json.optInt("stepTime", -1);
                if (stepTime != -1) {
                    latency.setStepTime(stepTime);
                }

                break;
            case YOUTUBE:
            case VKONTAKTE:
                parseVideoQualities((BaseVideoTest<?>) test, json);
                break;
            case COMPOSITE:
                Composite composite = (Composite) test;
                // optJSONArray yields null when the key is absent, and that null is passed to
                // JsonSequence unchanged.
                JSONArray array = json.optJSONArray("stages");
                composite.setTestProvider(new JsonSequence(array));
                break;
        }
        return (BaseParseTest<? extends ControllableTask>) test;
    }

}
