package pl.rendator.rfcore.task;

public interface Task2<T>  {
    void onCancel();

    /**
     * ThreadedTask sends STARTED, PROGRESS, FINISHED, then DONE. It never sends CANCEL itself.
     */
    public static enum TaskState {
        STARTED,
        PROGRESS,
        FINISHED,
        DONE,
        CANCEL;
    }

    public static interface Callback<T1> {
        void done(TaskState state, T1 input);
    }

    <W extends T> boolean start(W input, Callback<W> callback);
    T getInput();
    boolean isIdle();
    boolean isRunning();

    /**
     * Try to cancel the task.
     * If the task is running, this method blocks until the
     * task has been cleared. Upon completion, a done
     * callback will be returned.
     */
    void cancel();
}
