/*
 * Adds a server target to the test report. A ServerTargetHolder bound to this report answers
 * setTarget, getTarget and getServerName. Copying in either direction between report and task also
 * hands the task to the holder's sendAddress, after the parent class has moved its own fields.
 * Subclasses also get a helper that writes timestamped results into a JSON block.
 */
package pl.rendator.rfcore.parse.check;

import android.util.Pair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.target.ServerTargetHolder;
import pl.rendator.rfcore.tests.Configurable;

@SuppressWarnings({"unused"})
public abstract class BaseTargetTest<T extends Configurable> extends BaseParseTest<T> implements TargetAware {
    public final static String TAG = BaseTargetTest.class.getSimpleName();
    private final ServerTargetHolder targetHolder=new ServerTargetHolder(this);

    //region GETTERS


    @Override
    public void fromTest(T test) {
        super.fromTest(test);
        // Runs after the base copy of success and error, so the holder sees the finished task.
        targetHolder.sendAddress(test);
    }

    public String getServerName() {
        return targetHolder.getServerName();
    }

    public Target getTarget() {
        return targetHolder.getTarget();
    }

    // Adds a testResults array to info, or to a new object if info is null, and returns it. Each
    // pair becomes a JSON object with a timestamp and a value. Pairs whose first element is zero
    // or negative are skipped, so (0, 5) is dropped and (12, 5) becomes timestamp 12, value 5. A
    // null list gives an empty array.
    protected JSONObject prepareExtraInfo(JSONObject info,
                                          List<Pair<Long, Long>> results) {
        if (info == null) {
            info = new JSONObject();
        }

        JSONArray resultsArray = new JSONArray();

        if (results != null) {
            for (Pair<Long, Long> result : results) {
                if (result.first <= 0) {
                    continue;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("timestamp", result.first);
                    object.put("value", result.second);
                } catch (JSONException e) {
                    Logs.error(TAG, "Could not add key to json object ", e);
                }
                resultsArray.put(object);
            }
        }
        try {
            info.put("testResults", resultsArray);
        } catch (JSONException e) {
            Logs.debug(TAG, "Test Results key already exists");
        }
        return info;
    }

    @Override
    public boolean setTarget(Target target) {
        return targetHolder.setTarget(target);
    }

    @Override
    public void toTest(T test) {
        super.toTest(test);
        // Runs after super.toTest so the holder acts on a task that already carries the parent's
        // settings.
        targetHolder.sendAddress(test);
    }
}
