/*
 * Runs tasks as a sequence through the ThreadedTask base, starting an item only when the base's
 * own check passes and the item reports ready. The base calls doWork to run an item and finish to
 * end it. finishItem calls the item's done only while the sequence is running. onTaskEvent runs an
 * item synchronously between start and finish notifications.
 */
package pl.rendator.rfcore.tests;

import pl.rendator.rfcore.task.ThreadedTask;

public class TestSequence<T extends Task2> extends ThreadedTask<T> implements TaskListener<T> {
    public static final String TAG4 = "t";

    public TestSequence() {
        super(true);
    }

    @Override
    protected int getTimeout(T value) {
        // Every item gets timeout -1 unless getItemTimeout is overridden.
        return getItemTimeout(value);
    }

    @Override
    public void onTaskEvent(T item) {
        notifyStarted(item);
        item.execute();
        item.done();
        notifyFinished(item);
    }

    @Override
    protected void doWork(T item) {
        runItem(item);
    }

    protected boolean isItemReady(T item) {
        if (!super.canStart(item)) {
            return false;
        }

        // A null item is never ready.
        return (item != null && item.isReady());
    }

    @Override
    protected void finish(T item) {
        finishItem(item);
    }

    protected void finishItem(T item) {
        // done() is called before the base class records the item as finished, and only once.
        if (!isRunning()) return;
        item.done();
        super.finish(item);
    }

    protected void runItem(T item) {
        if (item == null) {
            return;
        }

        item.execute();
    }

    @Override
    protected boolean canStart(T item) {
        return isItemReady(item);
    }

    protected int getItemTimeout(T item) {
        return -1;
    }
}
