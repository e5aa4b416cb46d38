/*
 * Outermost listener of the test chain: it wraps each start callback in a CallbackWrapper and
 * turns the working flag into the manager's canStart value.
 */
package pl.rendator.rfcore.b.testmanager;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.ForwardingTestListener;
import pl.rendator.rfcore.task.Task2;
import pl.rendator.rfcore.tests.TaskListener;
import pl.rendator.rfcore.tests.ControllableTask;

class TestListener extends ForwardingTestListener {
    final TestManager testManager;

    TestListener(TestManager manager, TaskListener tm) {
        super(tm);
        testManager = manager;
    }

    public void setWorking(boolean value) {
        Logs.info(TestManager.TAG, "Test manager working: " + value);
        // postValue delivers the inverted flag on the main thread later, so canStart can briefly
        // lag behind the task's state change.
        testManager.canStart.postValue(!value);
    }

    @Override
    public <W extends BaseParseTest<? extends ControllableTask>> boolean start(W item, Task2.Callback<W> callback) {
        return super.start(item, new CallbackWrapper<>(this, callback));
    }
}
