/*
 * Wraps another test listener and, for tests that implement TargetAware, resolves a target
 * asynchronously before handing the test to the wrapped start. Tests without TargetAware pass
 * straight through. onCancel sets a flag that the resolution continuation checks after storing the
 * target. A cancel that arrives during resolution therefore ends the test with a CANCEL callback
 * instead of starting it.
 */
package pl.rendator.rfcore.parse.check;

import bolts.Continuation;
import bolts.Task;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.task.Task2.Callback;
import pl.rendator.rfcore.task.Task2.TaskState;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.TaskListener;

public class CancellableListener extends ForwardingTestListener {
    public static final String TAG = "c";
    
    /**
     * Written by onCancel and reset by each TargetAware start; volatile so the continuation sees a
     * cancel set from another thread.
     */
    private volatile boolean cancelled;

    public CancellableListener(TaskListener<BaseParseTest<? extends ControllableTask>> listener) {
        super(listener);
    }

    @Override
    public void onCancel() {
        cancelled = true;
        super.onCancel();
    }

    @Override
    public <W extends BaseParseTest<? extends ControllableTask>> boolean start(W task, Callback<W> onDone) {
        if (!(task instanceof TargetAware)) {
            return super.start(task, onDone);
        }
        
        // Reset before each resolution so a cancel from an earlier run does not block this one.
        cancelled = false;
        TargetAware targetAware = (TargetAware) task;

        // Resolve the target first, then start the test unless cancelled meanwhile
        Util.instance.getTargetResolver().getTarget()
                .continueWith(new Continuation<Target, Void>() {
                    @Override
                    public Void then(Task<Target> targetTask) throws Exception {
                        // A failed or cancelled resolution is reported as CANCEL as well; onDone
                        // may be null, so every report checks it first.
                        if (targetTask.isFaulted() || targetTask.isCancelled()) {
                            if (onDone != null)
                                onDone.done(TaskState.CANCEL, task);
                            return null;
                        }
                        targetAware.setTarget(targetTask.getResult());
                        // Checked after setTarget, so a cancelled test still keeps the resolved
                        // target.
                        if (cancelled) {
                            if (onDone != null)
                                onDone.done(TaskState.CANCEL, task);
                            return null;
                        }

                        CancellableListener.super.start(task, onDone);
                        return null;
                    }
                });
        
        // Returns true at once, before the target is resolved, so the result never reflects
        // whether the wrapped start later succeeds.
        return true;
    }
}
