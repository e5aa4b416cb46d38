package pl.rendator.rfcore.parse.check;

import pl.rendator.rfcore.task.DelegatingTask;
import pl.rendator.rfcore.tests.Task2;
import pl.rendator.rfcore.tests.TaskListener;

/**
 * Passes each test event unchanged to the delegate. Start and cancel handling is inherited from
 * DelegatingTask.
 */
public class ForwardingTestListener extends DelegatingTask<TaskListener<BaseParseTest<? extends Task2>>, BaseParseTest<? extends Task2>> implements TaskListener<BaseParseTest<? extends Task2>> {

    public ForwardingTestListener(TaskListener<BaseParseTest<? extends Task2>> delegate) {
        super(delegate);
    }

    @Override
    public void onTaskEvent(BaseParseTest<? extends Task2> test) {
        getDelegate().onTaskEvent(test);
    }
}
