/*
 * Walks a JSON array whose items hold a test object and an optional repeat count, building each
 * test through a ScriptTestCreator over that object. repeatsFor runs before each advance and loads
 * the item into current, which createAt reads for that item and its repeats.
 */
package pl.rendator.rfcore.parse.check.template.sequence;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.ScriptTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class JsonSequence extends RepeatingSequence<BaseParseTest<? extends ControllableTask>> {

    private final JSONArray items;
    private JSONObject current;

    public JsonSequence(JSONArray items) {
        this.items = items;
    }

    private JSONObject optItem(JSONArray array, int index) {
        // optJSONObject likewise gives null for an element that is not an object.
        if (array.length() <= index) return null;
        return array.optJSONObject(index);
    }

    @Override
    protected int size() {
        return items.length();
    }

    @Override
    protected BaseParseTest<? extends ControllableTask> createAt(TestCreator<BaseParseTest<? extends ControllableTask>> factory, int index) {
        // A missing item or a missing test object yields a null test rather than an exception.
        if (current == null) return null;

        JSONObject json = current.optJSONObject("test");
        if (json == null) return null;

        TestCreator<BaseParseTest<? extends ControllableTask>> innerFactory = new ScriptTestCreator(json, factory);
        return super.createAt(innerFactory, index);
    }

    @Override
    protected TestType typeAt(int index) {
        return TestType.UNKNOWN;
    }

    @Override
    protected int repeatsFor(int index) {
        current = optItem(items, index);
        if (current == null) return 0;

        //Return actual repeats, or 1 if repeat skipped or 0
        int repeats = current.optInt("repeat", 1);
        // A missing repeat means 1, and 0 or negative also becomes 1; e.g. repeat 3 gives three
        // tests from that item.
        return repeats > 0 ? repeats : 1;
    }
}
