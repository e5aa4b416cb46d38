package pl.rendator.rfmodulern;

import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import pl.rendator.rfbenchmarklite.ErrorReason;
import pl.rendator.rfbenchmarklite.ReactEvent;
import pl.rendator.rfbenchmarklite.TestStep;
import pl.rendator.rfmodulern.observable.BaseObservable;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v2.ISpeedtestManager;

/**
 * Watches the status and the result of the speed test that runs, keeps the last status and the
 * step the test is in, and sends each step to JS as a ReactEvent.
 */
public class TestWatcher {
    private final ISpeedtestManager speedtestManager;
    private final LifecycleOwner lifecycleOwner;
    private final ReactApplicationContext reactContext;
    private final BaseObservable<ISpeedtestManager.TestStatus> status;
    private final BaseObservable<ISpeedtestManager.TestResult> result;

    private ISpeedtestManager.TestStatus lastTestStatus;
    private TestStep step = TestStep.NOT_STARTED;

    public TestWatcher(ISpeedtestManager speedtestManager, LifecycleOwner lifecycleOwner, Handler mainLoopHandler, ReactApplicationContext reactContext) {
        this.speedtestManager = speedtestManager;
        this.lifecycleOwner = lifecycleOwner;
        this.reactContext = reactContext;
        status = new BaseObservable<ISpeedtestManager.TestStatus>(mainLoopHandler) {
            @Override
            protected void observableChanged(ISpeedtestManager.TestStatus value) {
                statusChanged(value);
            }
        };
        result = new BaseObservable<ISpeedtestManager.TestResult>(mainLoopHandler) {
            @Override
            protected void observableChanged(ISpeedtestManager.TestResult value) {
                if (value != null && isRunning()) {
                    send(ReactEvent.RESULT_UPDATED, valuesOf(value));
                }
            }
        };
    }

    public ISpeedtestManager.TestStatus getLastTestStatus() {
        return lastTestStatus;
    }

    /** Forgets the previous test and starts watching the manager before a run is asked for. */
    public void prepare() {
        lastTestStatus = null;
        step = TestStep.PREPARATION;
        status.subscribe(lifecycleOwner, speedtestManager.getCurrent());
        result.subscribe(lifecycleOwner, speedtestManager.getResult());
    }

    public void start() {
        send(ReactEvent.TEST_STARTED, null);
    }

    public void cancel() {
        speedtestManager.stop();
        if (isRunning()) {
            step = TestStep.NOT_STARTED;
            send(ReactEvent.TEST_CANCELLED, null);
        }
    }

    private boolean isRunning() {
        return step != TestStep.NOT_STARTED && step != TestStep.FINISHED && step != TestStep.FINISHED_WITH_ERRORS;
    }

    /** Empty statuses (warm-up, best target) carry no test and are passed over. */
    private void statusChanged(ISpeedtestManager.TestStatus value) {
        if (value == null || value.test == null || !isRunning()) {
            return;
        }
        lastTestStatus = value;
        switch (value.testEvent) {
            case CANCEL:
                step = TestStep.NOT_STARTED;
                send(ReactEvent.TEST_CANCELLED, null);
                return;
            case ALL_TESTS_DONE:
                boolean failed = value.testResult == null || value.testResult.isError;
                moveTo(failed ? TestStep.FINISHED_WITH_ERRORS : TestStep.FINISHED);
                if (failed) {
                    WritableMap error = Arguments.createMap();
                    error.putString("reason", String.valueOf(errorReasonOf(value.testResult)));
                    send(ReactEvent.ERROR_OCCURRED, error);
                }
                send(ReactEvent.TEST_FINISHED, value.testResult == null ? null : valuesOf(value.testResult));
                return;
            default:
                TestStep next = stepOf(value.test);
                if (next != null) {
                    moveTo(next);
                }
        }
    }

    /** Closes the step the test was in and opens the next one. */
    private void moveTo(TestStep next) {
        if (next == step) {
            return;
        }
        ReactEvent finished = step == TestStep.PING ? ReactEvent.PING_FINISHED
                : step == TestStep.DOWNLOAD ? ReactEvent.DOWNLOAD_FINISHED
                : step == TestStep.UPLOAD ? ReactEvent.UPLOAD_FINISHED : null;
        if (finished != null) {
            send(finished, lastTestStatus.testResult == null ? null : valuesOf(lastTestStatus.testResult));
        }
        step = next;
        if (next == TestStep.PING) {
            send(ReactEvent.PING_STARTED, null);
        } else if (next == TestStep.DOWNLOAD) {
            send(ReactEvent.DOWNLOAD_STARTED, null);
        } else if (next == TestStep.UPLOAD) {
            send(ReactEvent.UPLOAD_STARTED, null);
        }
    }

    private static TestStep stepOf(ISpeedtestManager.ITest test) {
        switch (test.getTestType()) {
            case LATENCY:
                return TestStep.PING;
            case DOWNLOAD:
                return TestStep.DOWNLOAD;
            case UPLOAD:
                return TestStep.UPLOAD;
            default:
                return null;
        }
    }

    private static ErrorReason errorReasonOf(ISpeedtestManager.TestResult testResult) {
        if (testResult == null) {
            return ErrorReason.TEST_FAILED;
        } else if (testResult.errorReasons != null && testResult.errorReasons.contains(Reason.NO_INTERNET_CONNECTION)) {
            return ErrorReason.NO_NETWORK_CONNECTION;
        } else if (testResult.pingError) {
            return ErrorReason.PING_FAILED;
        } else if (testResult.downloadError) {
            return ErrorReason.DOWNLOAD_FAILED;
        } else if (testResult.uploadError) {
            return ErrorReason.UPLOAD_FAILED;
        }
        return ErrorReason.TEST_FAILED;
    }

    private static WritableMap valuesOf(ISpeedtestManager.TestResult testResult) {
        WritableMap map = Arguments.createMap();
        if (testResult.ping != null) {
            map.putDouble("ping", testResult.ping);
        }
        if (testResult.download != null) {
            map.putDouble("download", testResult.download);
        }
        if (testResult.upload != null) {
            map.putDouble("upload", testResult.upload);
        }
        return map;
    }

    private void send(ReactEvent event, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(String.valueOf(event), params);
    }
}
