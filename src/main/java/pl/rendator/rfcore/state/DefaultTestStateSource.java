/*
 * Singleton that exposes test state as LiveData. The running flag, the current test and the
 * progress pairs come straight from TestManager. The composite and latency streams are built once
 * in the constructor from the ValueSources in the check registry held by RemoteConfig.
 */
package pl.rendator.rfcore.state;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.Registry;
import pl.rendator.rfcore.task.Task2;
import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;

@Singleton
public class DefaultTestStateSource implements TestStateSource {

    private final TestManager testManager;
    private final LiveData<Composite> composites;
    private final LiveData<Latency> latencies;

    @Inject
    public DefaultTestStateSource(TestManager testManager) {
        this.testManager = testManager;

        // The registry is read only here, at construction, and asLiveData is called once per type,
        // so every caller of observeComposite or observeLatency gets the same LiveData instance.
        Registry registry = RemoteConfig.getInstance().getState().getCheckRegistry();
        ValueSource<Composite> compositeSrc = registry.get(Composite.class);
        ValueSource<Latency> latencySrc = registry.get(Latency.class);

        this.composites = compositeSrc.asLiveData();
        this.latencies = latencySrc.asLiveData();
    }

    @Override
    public LiveData<Boolean> observeRunning() {
        // The running state is whatever TestManager's getCanStart LiveData emits.
        return testManager.getCanStart();
    }

    @Override
    public LiveData<BaseParseTest<? extends ControllableTask>> observeCurrentTest() {
        // The current test comes from getResults, and the state and test pairs below come from
        // getProgressData.
        return testManager.getResults();
    }

    @Override
    public LiveData<Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>>> observeTestResults() {
        return testManager.getProgressData();
    }

    @Override
    public LiveData<Composite> observeComposite() {
        return this.composites;
    }

    @Override
    public LiveData<Latency> observeLatency() {
        return this.latencies;
    }
}
