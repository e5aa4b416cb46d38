/*
 * Derives LiveData streams from a TestStateSource that describe which test is running and which
 * result to display. Task-state pairs from the source are mapped to a test type, which feeds the
 * running and best-target flags. While a test is running, currentTest follows the source's current
 * test; otherwise it follows latestTest, a mediator that keeps whichever of the composite and
 * latency tests ended last. The remaining public methods pull the latency, download and upload
 * parts out of a test and turn the finished ones into a RatingInput.
 */
package pl.rendator.rfcore.result;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.Date;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.BaseParseTest.TestType2;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.TestState;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.task.Task2.TaskState;
import pl.rendator.rfcore.state.TestStateSource;
import pl.rendator.rfcore.storage.LiveDataTransforms;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.Task2;

public class LatestTestViewModel {

    private static final String TAG = "f";
    public final LiveData<TestType2> runningTestType;
    public final LiveData<Boolean> isRunning;
    public final LiveData<Boolean> bestTargetSelected;
    public final LiveData<BaseParseTest<? extends ControllableTask>> latestTest;
    public final LiveData<BaseParseTest<? extends ControllableTask>> currentTest;
    /**
     * Used only to check whether a task state is DONE or CANCEL when resolving the running test
     * type.
     */
    private final RatingEvaluator filter;

    public LatestTestViewModel(TestStateSource testStateSource, LiveDataTransforms transforms, RatingEvaluator filter) {
        this.filter = filter;
        // latestTest must be assigned before currentTest is built, because the switchMap lambda
        // returns this field when no test is running.
        latestTest = createLatestTest(testStateSource);
        runningTestType = transforms.logged(
                TAG,
                "runningTestType",
                transforms.distinctUntilChanged(
                        Transformations.map(testStateSource.observeTestResults(), this::resolveTestType)
                )
        );

        // Any resolved type other than UNKNOWN counts as running, so a DONE or CANCEL state or a
        // null pair turns this flag false.
        isRunning = transforms.distinctUntilChanged(Transformations.map(runningTestType, LatestTestViewModel::isKnownType));
        bestTargetSelected = transforms.distinctUntilChanged(Transformations.map(runningTestType, LatestTestViewModel::isBestTarget));
        // While a test runs, follow the current test; otherwise show the latest finished one
        currentTest = transforms.switchMap(isRunning,
                isRunning -> selectTestSource(testStateSource, isRunning));
    }

    @NonNull
    private LiveData<BaseParseTest<? extends ControllableTask>> createLatestTest(TestStateSource testStateSource) {
        // There are two update paths. Sources push parts through updateLatest, which only moves
        // forward in end time. onActive re-reads both sources and picks afresh, so a newly
        // observed instance starts from the sources' current values rather than a stale one.
        MediatorLiveData<BaseParseTest<? extends ControllableTask>> latestTestLiveData = new MediatorLiveData<BaseParseTest<? extends ControllableTask>>() {
            private void selectLatest() {
                BaseParseTest<?> composite = testStateSource.observeComposite().getValue();
                Latency latency = testStateSource.observeLatency().getValue();
                // When both sources hold null, isNewerTest returns true and null is published.
                BaseParseTest latest = isNewerTest(composite, latency) ? latency : composite;
                setValue(latest);
            }

            @Override
            protected void onActive() {
                super.onActive();
                selectLatest();
            }
        };


        Observer<BaseParseTest<?>> latestTestObserver = testPart -> updateLatest(latestTestLiveData, testPart);
        latestTestLiveData.addSource(testStateSource.observeComposite(), latestTestObserver);
        latestTestLiveData.addSource(testStateSource.observeLatency(), latestTestObserver);
        return latestTestLiveData;
    }

    private LiveData selectTestSource(TestStateSource testStateSource, Boolean isRunning) {
        // A null flag, as before the first type arrives, is treated as not running.
        return isRunning != null && isRunning ? testStateSource.observeCurrentTest() : latestTest;
    }

    private static Boolean isBestTarget(TestType2 testType2) {
        return testType2 == TestType2.BEST_TARGET;
    }

    private static void updateLatest(MediatorLiveData<BaseParseTest<? extends ControllableTask>> latestTestLiveData, BaseParseTest testPart) {

        // A part with no end time never replaces the shown value.
        if (testPart == null) {
            return;
        }
        Date testPartEndTime = testPart.getEndTime();
        if (testPartEndTime == null) {
            return;
        }
        BaseParseTest test = latestTestLiveData.getValue();
        // The value is replaced only on a strictly later end time: a part ending at T+5s replaces
        // one ending at T, but an equal end time keeps the current value.
        if (test == null || test.getEndTime() == null || testPartEndTime.after(test.getEndTime())) {
            latestTestLiveData.setValue(testPart);
        }
    }

    /**
     * Returns true to prefer latency. When the composite is missing or has no end time, latency
     * wins even if it is null; otherwise latency wins only if its end time is strictly after the
     * composite's.
     */
    private boolean isNewerTest(BaseParseTest<?> composite, BaseParseTest<?> latency) {
        if (composite == null) {
            return true;
        }
        Date compositeEndTime = composite.getEndTime();
        if (compositeEndTime == null) {
            return true;
        }
        if (latency == null) {
            return false;
        }
        Date latencyEndTime = latency.getEndTime();
        return latencyEndTime != null && latencyEndTime.after(compositeEndTime);
    }

    private static Boolean isKnownType(TestType2 testType2) {
        return testType2 != TestType2.UNKNOWN;
    }

    public BaseParseTest.TestType2 resolveTestType(Pair<TaskState, BaseParseTest<? extends ControllableTask>> registeredTaskState) {
        if (registeredTaskState == null) {
            return BaseParseTest.TestType2.UNKNOWN;
        }
        // A task that is DONE or CANCEL reports UNKNOWN, which makes isRunning false.
        if (filter.contains(registeredTaskState.first, TaskState.DONE, TaskState.CANCEL)) {
            return BaseParseTest.TestType2.UNKNOWN;
        }
        BaseParseTest test = registeredTaskState.second;
        switch (test.getType()) {
            case LATENCY:
                return BaseParseTest.TestType2.LATENCY;
            case COMPOSITE:
                Composite composite = (Composite) test;
                BaseParseTest<?> currentTest = composite.getCurrentTest();
                // A composite reports the type of the sub-test it is running, or COMPOSITE when it
                // has none.
                return currentTest == null ? BaseParseTest.TestType2.COMPOSITE: currentTest.getType();
            // Warm-up is reported as BEST_TARGET, so bestTargetSelected is true during both
            // phases.
            case WARM_UP:
            case BEST_TARGET:
                return BaseParseTest.TestType2.BEST_TARGET;
            default:
                return BaseParseTest.TestType2.UNKNOWN;
        }
    }

    /**
     * Resolves the Latency belonging to any part: a Latency is returned as is, a composite yields
     * its own latency, and other parts are looked up through their composite id.
     */
    public Latency latencyOf(BaseParseTest<? extends ControllableTask> testPart) {
        if (testPart == null) {
            return null;
        } else if (testPart instanceof Latency) {
            return (Latency) testPart;
        } else if (testPart instanceof Composite) {
            return ((Composite) testPart).getLatency();
        } else {
            return latencyOf(testPart.getCompositeId());
        }
    }

    /**
     * Same resolution as latencyOf, applied to the download part.
     */
    public Download downloadOf(BaseParseTest<? extends ControllableTask> testPart) {
        if (testPart == null) {
            return null;
        } else if (testPart instanceof Download) {
            return (Download) testPart;
        } else if (testPart instanceof Composite) {
            return ((Composite) testPart).getDownload();
        } else {
            return downloadOf(testPart.getCompositeId());
        }
    }

    public Upload uploadOf(BaseParseTest<? extends ControllableTask> testPart) {
        if (testPart == null) {
            return null;
        } else if (testPart instanceof Upload) {
            return (Upload) testPart;
        } else if (testPart instanceof Composite) {
            return ((Composite) testPart).getUpload();
        } else {
            return uploadOf(testPart.getCompositeId());
        }
    }

    /**
     * Only parts in FINISHED state contribute. Each sets its value plus a flag that is true when
     * that part did not succeed, so a test whose upload is still running yields a RatingInput with
     * no tertiary value.
     */
    public RatingInput buildResult(BaseParseTest<? extends ControllableTask> test) {
        if (test == null) {
            return RatingInput.EMPTY;
        }
        Latency latency = latencyOf(test);
        Download download = downloadOf(test);
        Upload upload = uploadOf(test);
        RatingInput.Builder builder = new RatingInput.Builder();
        if (latency != null && latency.getState() == TestState.FINISHED) {
            builder.setPrimary(latency.getRttAvg());
            builder.setPrimaryFlag(!latency.getSuccess());
        }
        if (download != null && download.getState() == TestState.FINISHED) {
            builder.setSecondary(download.getSpeed());
            builder.setSecondaryFlag(!download.getSuccess());
        }
        if (upload != null && upload.getState() == TestState.FINISHED) {
            builder.setTertiary(upload.getSpeed());
            builder.setTertiaryFlag(!upload.getSuccess());
        }
        return builder.build();
    }
}
