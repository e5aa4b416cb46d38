/*
 * Wraps a task callback so that the test listener's working flag follows the task's lifecycle
 * before the caller's own callback sees each event.
 */
package pl.rendator.rfcore.b.testmanager;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.task.Task2;
import pl.rendator.rfcore.tests.ControllableTask;

class CallbackWrapper<W extends BaseParseTest<? extends ControllableTask>> implements Task2.Callback<W> {
    final TestListener listener;
    final Task2.Callback<W> callback;

    CallbackWrapper(TestListener listener, Task2.Callback<W> callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void done(Task2.TaskState event, W test) {
        Logs.info(TestManager.TAG, "Callback event " + event);

        // STARTED marks the manager busy, and DONE and CANCEL free it; other states, such as
        // progress, leave the flag unchanged.
        switch (event) {
            case STARTED:
                listener.setWorking(true);
                break;
            case DONE:
            case CANCEL:
                listener.setWorking(false);
                break;
            default:
                break;
        }

        // The wrapped callback is null when a test comes from TestManager.start; only the flag is
        // updated then.
        if (callback != null) callback.done(event, test);
    }
}
