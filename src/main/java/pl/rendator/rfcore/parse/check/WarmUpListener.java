/*
 * Wraps another test listener so each test start is preceded by a WarmUp download from the URL in
 * the remote config. start launches the warm-up through the forwarding start. When the warm-up
 * reports DONE, the real test starts unless onCancel was called meanwhile, in which case the
 * caller receives CANCEL. STARTED and FINISHED are only logged.
 */
package pl.rendator.rfcore.parse.check;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.task.Task2.Callback;
import pl.rendator.rfcore.task.Task2.TaskState;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.TaskListener;

public class WarmUpListener extends ForwardingTestListener {
    public static final String TAG = "f";

    private volatile boolean cancelled;

    public WarmUpListener(TaskListener<BaseParseTest<? extends ControllableTask>> delegate) {
        super(delegate);
    }

    @Override
    public void onCancel() {
        cancelled = true;
        super.onCancel();
    }

    @Override
    public <W extends BaseParseTest<? extends ControllableTask>> boolean start(W test, final Callback<W> onStateChanged) {
        // A start while isIdle reports false is refused with false, and the callback is not
        // invoked.
        if (!isIdle()) {
            return false;
        }

        if (shouldSkipWarmUp()) {
            return super.start(test, onStateChanged);
        }

        // Reset before each warm-up so a cancel from an earlier run does not stop this one.
        cancelled = false;

        // The returned value is that of the warm-up's start; the test itself starts later from
        // this callback.
        return startWarmUp(new Callback<WarmUp>() {
            @Override
            public void done(TaskState state, WarmUp warmUp) {
                handleWarmUpState(onStateChanged, test, state, warmUp);
            }
        });
    }

    private <W extends BaseParseTest<? extends ControllableTask>> void handleWarmUpState(final Callback<W> onStateChanged, final W test, TaskState state, WarmUp warmUp) {
        switch (state) {
            case STARTED:
                Logs.info(TAG, "Warm up started");
                break;
            case FINISHED:
                Logs.info(TAG, "Warm up finished: " + warmUp.getSuccess());
                break;
            // Only DONE leads to the test's start or to a CANCEL report to the caller.
            case DONE:
                if (cancelled) {
                    if (onStateChanged != null)
                        onStateChanged.done(TaskState.CANCEL, test);
                    break;
                }
                // Calls the forwarding start directly rather than this class's start, so the test
                // is not warmed up a second time and the idle check is not repeated.
                super.start(test, onStateChanged);
                break;
        }
    }

    private boolean shouldSkipWarmUp() {
        return false;
    }

    private boolean startWarmUp(final Callback<WarmUp> state) {
        // The warm-up URL is read from the remote config on every start, so a config change
        // applies to the next warm-up.
        RemoteConfig.SdkState config = RemoteConfig.getInstance().getState();
        WarmUp warmUp = ParseUtils.createWarmUp();
        warmUp.setUrl(config.getWarmUpUrl());
        return super.start(warmUp, state);
    }
}
