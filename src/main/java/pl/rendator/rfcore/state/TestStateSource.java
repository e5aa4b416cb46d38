/*
 * Read-only view of test state as LiveData: whether tests can run, the current test, state and
 * test pairs as a test progresses, and the latest composite and latency results.
 */
package pl.rendator.rfcore.state;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import pl.rendator.rfcore.task.Task2;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;

public interface TestStateSource {

    LiveData<Boolean> observeRunning();

    LiveData<BaseParseTest<? extends ControllableTask>> observeCurrentTest();

    /**
     * Each pair holds the task state first and the test second.
     */
    LiveData<Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>>> observeTestResults();

    LiveData<Composite> observeComposite();

    LiveData<Latency> observeLatency();
}
