/*
 * Builds Condition trees from JSON. An array lists alternatives, combined with AnyCondition, and
 * each object lists signal names whose current values must all match, combined with AllCondition.
 * Signal names are resolved through the injected SignalStore at parse time, while values are read
 * only when isSatisfied runs. ALWAYS_TRUE stands for an empty or unusable part. It is compared by
 * identity, dropped from alternatives and returned whenever nothing is left, and single-item lists
 * are returned without a wrapper.
 */
package pl.rendator.rfcore.parse.live;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.SignalStore;

public class SignalConditionParser {

    public static final String TAG = "a";
    public static final Condition ALWAYS_TRUE = new Condition() {
    };

    @Inject
    public SignalConditionParser(SignalStore signalStore) {
        this.signalStore = signalStore;
    }

    private final SignalStore signalStore;

    // Array entries are alternatives: any satisfied entry satisfies the whole condition
    public Condition parseArray(JSONArray or) {
        if (or == null) {
            return ALWAYS_TRUE;
        }
        List<Condition> conditionList = new ArrayList<>();
        for (int i = 0; i < or.length(); ++i) {
            Condition condition = parseObject(or.optJSONObject(i));
            // An entry that is not an object, is empty or names only unknown signals becomes
            // ALWAYS_TRUE and is dropped. So [{}, {"a":1}] is satisfied only when signal a
            // matches, not always.
            if (condition != ALWAYS_TRUE) {
                conditionList.add(condition);
            }
        }
        if (conditionList.size() == 0) {
            return ALWAYS_TRUE;
        } else if (conditionList.size() == 1) {
            return conditionList.get(0);
        } else {
            return new AnyCondition(conditionList);
        }
    }

    // Object keys are signal names; all of them must match their expected values
    public Condition parseObject(JSONObject and) {
        if (and == null) {
            return ALWAYS_TRUE;
        }
        List<Condition> conditionList = new ArrayList<Condition>();
        for (Iterator<String> keyIterator = and.keys(); keyIterator.hasNext(); ) {
            String signalName = keyIterator.next();
            SignalStore.Signal signal = signalStore.findSignal(signalName);
            if (signal == null) {
                Logs.debug(TAG, "Unknown signal " + signalName);
                // Unknown names are skipped, so an object naming only unknown signals imposes no
                // check.
                continue;
            }
            // The expected value is looked up by the found signal's own name, so it equals the
            // value under the key only when that name is spelled the same.
            conditionList.add(new SignalCondition(signal, and.opt(signal.getName())));
        }
        if (conditionList.size() == 0) {
            return ALWAYS_TRUE;
        } else if (conditionList.size() == 1) {
            return conditionList.get(0);
        } else {
            return new AllCondition(conditionList);
        }
    }

    private static class SignalCondition<T> implements Condition {
        public final SignalStore.Signal<T> signal;
        public final Object expected;

        public SignalCondition(SignalStore.Signal<T> signal, Object expected) {
            this.signal = signal;
            this.expected = expected;
        }

        @Override
        public boolean isSatisfied() {
            T actual = signal.getValue().getValue();
            if (actual == null || expected == null) {
                // When either side is null, the condition holds only if both are.
                return expected == actual;
            }
            // Compares trimmed string forms ignoring case: Boolean true matches "TRUE ", but 3
            // does not match 3.0.
            return actual.toString().trim().equalsIgnoreCase(expected.toString().trim());
        }
    }

    private static class AllCondition implements Condition {
        private final List<Condition> conditions;

        public AllCondition(List<Condition> conditions) {
            this.conditions = conditions;
        }

        @Override
        public boolean isSatisfied() {
            for (Condition condition : conditions) {
                if (!condition.isSatisfied()) {
                    return false;
                }
            }
            return true;
        }
    }

    private static class AnyCondition implements Condition {

        private final List<Condition> conditions;

        public AnyCondition(List<Condition> conditions) {
            this.conditions = conditions;
        }

        @Override
        public boolean isSatisfied() {
            // An empty list counts as satisfied; the parser only builds this type from two or more
            // conditions.
            if (conditions.size() == 0) {
                return true;
            }
            for (Condition condition : conditions) {
                if (condition.isSatisfied()) {
                    return true;
                }
            }
            return false;
        }
    }
}
