/*
 * Typed view over a Parse Command record. Getters read single fields, and the has methods report
 * whether a field is stored at all, since getInt yields 0 for a missing key. The condition array
 * goes through SignalConditionParser, and the test parameters go into a TestParams2 with a LIVE
 * trigger.
 */
package pl.rendator.rfcore.parse.live;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.json.JSONObject;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestTrigger;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

@ParseClassName("Command")
public class Command extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Command";

    public Action getAction() {
        // Any code without a matching Action, including 0 for a missing field, becomes UNKNOWN.
        return Action.fromCode(getInt("action"));
    }

    public Condition getCondition() {
        // A missing condition array reaches parseArray as null and so becomes a condition that
        // always holds.
        return Util.instance.getSignalConditionParser().parseArray(getJSONArray("condition"));
    }

    public int getLiveInterval() {
        return getInt("liveInterval");
    }

    public int getScheduleInterval() {
        return getInt("scheduleInterval");
    }

    public int getScheduleMaxCount() {
        return getInt("scheduleMaxCount");
    }

    public int getScheduleMinDistance() {
        return getInt("scheduleMinDistance");
    }

    public int getScheduleRepeatInterval() {
        return getInt("scheduleRepeatInterval");
    }

    public int getScheduleStartAt() {
        return getInt("scheduleStartAt");
    }

    public Script getScript() {
        // The cast assumes the stored pointer is a Script subclass; otherwise a ClassCastException
        // is thrown.
        return (Script) getParseObject("script");
    }

    public TestType getTest() {
        return TestType.valueOf(getInt("test"));
    }

    public boolean getTestLoop() {
        return has("testLoop") && getBoolean("testLoop");
    }

    public TestParams2 getTestParams() {
        TestParams2.TestParamsBuilder builder = new TestParams2.TestParamsBuilder();
        builder.setTrigger(TestTrigger.LIVE);
        // Absent testParams leave the builder with only the LIVE trigger. Present ones map
        // location to description, project to title and tags to category, with optString giving an
        // empty string for missing keys.
        JSONObject params = getJSONObject("testParams");
        if (params != null) {
            builder.setDescription(params.optString("location"));
            builder.setTitle(params.optString("project"));
            builder.setCategory(params.optString("tags"));
        }
        return builder.build();
    }

    public boolean hasAction() {
        return has("action");
    }

    public boolean hasLiveInterval() {
        return has("liveInterval");
    }

    public boolean hasSchedule() {
        // True when any one of the five schedule fields is stored; the live interval does not
        // count.
        return hasScheduleInterval() || hasScheduleMaxCount() || hasScheduleMinDistance() || hasScheduleStartAt() || hasScheduleRepeatInterval();
    }

    public boolean hasScheduleInterval() {
        return has("scheduleInterval");
    }

    public boolean hasScheduleMaxCount() {
        return has("scheduleMaxCount");
    }

    public boolean hasScheduleMinDistance() {
        return has("scheduleMinDistance");
    }

    public boolean hasScheduleRepeatInterval() {
        return has("scheduleRepeatInterval");
    }

    public boolean hasScheduleStartAt() {
        return has("scheduleStartAt");
    }

    public boolean hasScript() {
        return has("script");
    }

    public boolean hasTest() {
        return has("test");
    }

    public enum Action {
        UNKNOWN(0), STOP(1);

        private final int code;

        Action(int intCode) {
            code = intCode;
        }

        /**
         * Linear scan of the constants: code 1 gives STOP, and any other code, 0 included, gives
         * UNKNOWN.
         */
        public static Action fromCode(int code) {
            for (Action action : Action.values()) {
                if (action.code == code) {
                    return action;
                }
            }
            return UNKNOWN;
        }
    }
}
