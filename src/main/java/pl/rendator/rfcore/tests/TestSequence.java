package pl.rendator.rfcore.tests;

import pl.rendator.rfcore.task.ThreadedTask;

public class TestSequence<T extends Task2> extends ThreadedTask implements TaskListener<T> {
    public static final String TAG4 = "t";

    public TestSequence() {
        super(true);
    }

    @Override
    protected int getPriority(Object value) {
        // Every item gets priority -1 unless notifyStarted is overridden.
        return notifyStarted((T) value);
    }

    /**
     * Runs the item synchronously on the calling thread, between the started and finished
     * notifications.
     */
    @Override
    public void onTaskEvent(T item) {
        notifyStarted(item);
        item.execute();
        notifyFinished(item);
    }

    @Override
    protected void executeItem(Object item) {
        T t = (T) item;
        canStart(t);
    }

    protected boolean doWork(T item) {
        if (!super.canRun(item)) {
            return false;
        }

        // An item runs only if the base class allows it, it is non-null and it reports ready.
        return (item != null && item.isReady());
    }

    @Override
    protected void finishItem(Object item) {
        T t = (T) item;
        notifyFinished(t);
    }

    protected void notifyFinished(T item) {
        // done() is called before the base class records the item as finished.
        item.done();
        super.finishItem(item);
    }

    protected void canStart(T item) {
        if (item == null) {
            return;
        }

        item.execute();
    }

    @Override
    protected boolean canRun(Object item) {
        return doWork((T) item);
    }

    protected int notifyStarted(T item) {
        return -1;
    }
}
