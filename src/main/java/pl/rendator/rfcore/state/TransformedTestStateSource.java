/*
 * Wraps a DefaultTestStateSource and passes the current test, the state and test pairs, the
 * composite and the latency through Transformations.map, so only tests whose originator is
 * user-initiated get through. A value that fails the check becomes a null emission rather than
 * being skipped, so observers must handle null. observeRunning is passed through unchanged.
 */
package pl.rendator.rfcore.state;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import javax.inject.Inject;

import pl.rendator.rfcore.task.Task2;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;

public class TransformedTestStateSource implements TestStateSource {

    private final LiveData<BaseParseTest<? extends ControllableTask>> currentTest;
    private final LiveData<Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>>> testResults;
    private final LiveData<Composite> composites;
    private final LiveData<Latency> latencies;
    private final TestStateSource source;


    @Inject
    public TransformedTestStateSource(DefaultTestStateSource source) {
        this.source = source;
        // The mapped LiveData objects are built once here and reused by every observer, and each
        // upstream value gives exactly one mapped value.
        this.currentTest = Transformations.map(source.observeCurrentTest(), test -> filterTest(test));
        this.testResults = Transformations.map(source.observeTestResults(), value -> filterPair(value));
        this.composites = Transformations.map(source.observeComposite(), test -> filterComposite(test));
        this.latencies = Transformations.map(source.observeLatency(), test -> filterLatency(test));
    }

    private Composite filterComposite(Composite composite) {
        return isValidTest(composite) ? composite : null;
    }

    private Latency filterLatency(Latency latency) {
        return isValidTest(latency) ? latency : null;
    }

    /**
     * A null pair is rejected, and so is a pair whose test is null; the task state is not checked.
     */
    private boolean isValidPair(Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>> testPair) {
        if(testPair == null) {
            return false;
        } else {
            return isValidTest(testPair.second);
        }
    }

    private boolean isValidTest(BaseParseTest<?> test) {
        // Example: a pair of FINISHED and a test whose originator is not user-initiated maps to
        // null, while the same pair for a user-initiated test passes through as is.
        return test != null && test.getOriginator().isUserInitiated();
    }

    private Pair filterPair(Pair testPair) {
        return isValidPair(testPair) ? testPair : null;
    }

    private BaseParseTest filterTest(BaseParseTest test) {
        return isValidTest(test) ? test : null;
    }

    @Override
    public LiveData<Boolean> observeRunning() {
        // No filtering here, so this reports the running state for every test, not only
        // user-initiated ones.
        return source.observeRunning();
    }

    @Override
    public LiveData<BaseParseTest<? extends ControllableTask>> observeCurrentTest() {
        return currentTest;
    }

    @Override
    public LiveData<Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>>> observeTestResults() {
        return testResults;
    }

    @Override
    public LiveData<Composite> observeComposite() {
        return composites;
    }

    @Override
    public LiveData<Latency> observeLatency() {
        return latencies;
    }
}
