/*
 * Makes a DelegatingTask usable as a TaskListener by passing every task event unchanged to the
 * delegate. Subclasses override start or onCancel to add steps before delegating.
 */
package pl.rendator.rfcore.parse.check;

import pl.rendator.rfcore.task.DelegatingTask;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.TaskListener;

public class ForwardingTestListener extends DelegatingTask<TaskListener<BaseParseTest<? extends ControllableTask>>, BaseParseTest<? extends ControllableTask>> implements TaskListener<BaseParseTest<? extends ControllableTask>> {

    public ForwardingTestListener(TaskListener<BaseParseTest<? extends ControllableTask>> delegate) {
        super(delegate);
    }

    @Override
    public void onTaskEvent(BaseParseTest<? extends ControllableTask> test) {
        getDelegate().onTaskEvent(test);
    }
}
