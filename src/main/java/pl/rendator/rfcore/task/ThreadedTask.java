package pl.rendator.rfcore.task;

import android.os.Process;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import pl.rendator.rfcore.logging.Logs;

/**
 *  Base implementation for a task that when started will:
 *  1. Send notification that the task started
 *  2. Create a dedicated thread and run the work there
 *  3. Notify when work is complete
 */
public abstract class ThreadedTask<T> implements Task2<T> {
    public static final String TAG = "a";

    private Callback<T> callback;
    private T input;
    private final Lock lock = new ReentrantLock();
    /**
     * Volatile so the caller, monitor and watchdog threads see changes. The lock only guards the
     * check-and-set in start().
     */
    private volatile boolean running = false;
    /**
     * Set anew for each run so a late finish from an earlier run does not end a later one.
     */
    private volatile Object runToken;

    private final int startPriority;
    private final int workPriority;

    private Thread thread;

    /**
     * highPriority sets both the Java priority of the work thread and the Android priority applied
     * inside it.
     */
    public ThreadedTask(boolean highPriority) {
        this.startPriority = highPriority ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY;
        this.workPriority = highPriority ? Process.THREAD_PRIORITY_URGENT_AUDIO
         : Process.THREAD_PRIORITY_DEFAULT;
    }


    @Override
    public T getInput() {
        return input;
    }

    @Override
    public void onCancel() {

    }

    protected boolean canStart(T input) {
        return true;
    }

    /**
     * Timeout for the work in milliseconds; zero or less runs the work without a timeout.
     */
    protected abstract int getTimeout(T input);

    protected abstract void doWork(T input);

    @Override
    public <W extends T> boolean start(W input, Callback<W> callback) {
        // If already has the lock, just return false.
        if (!this.lock.tryLock()) {
            return false;
        }

        // We have the lock, now check if we should run.
        Object token;
        try {
            // Checking idle and setting running under the lock makes the claim atomic. A
            // concurrent start fails fast through tryLock instead of waiting.
            if (!this.isIdle()) {
                return false;
            }

            if (!this.canStart(input)) {
                return false;
            }

            this.running = true;
            token = this.runToken = new Object();
        } finally {
            this.lock.unlock();
        }

        // Now actually start the work
        this.input = input;
        this.callback = (Callback<T>) callback;

        dispatchStarted(input);
        // The monitor starts the work, either directly or through the watchdog, and calls finish()
        // when it ends.
        startMonitor(token);


        return true;
    }

    @Override
    public final boolean isIdle() {
        return !this.running;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    /**
     * onCancel() runs first so the work can be told to stop. The loop then polls the work thread
     * every 100 ms until it exits or the field is cleared.
     */
    @Override
    public void cancel() {
        Object token = runToken;
        if (!running) {
            return;
        }

        onCancel();

        // Cancel the task, blocking until the work thread has ended.
        while (true) {
            Thread t = this.thread;
            if (t == null) {
                break;
            }

            try {
                if (t.isAlive()) {
                    t.join(100);
                    continue;
                }
            } catch (InterruptedException e) {
                // We don't handle interrupts. Simply try to join again.
                Logs.error(TAG, "Ignore InterruptedException while waiting for the start thread to finish");
                continue;
            }

            break;
        }

        finishRun(token);
    }

    protected void notifyStarted(T input) {
        Callback<T> callback = this.callback;
        if (callback != null) {
            callback.done(TaskState.STARTED, input);
        }
    }

    protected void notifyProgress(T input) {
        Callback<T> callback = this.callback;
        if (callback != null) {
            callback.done(TaskState.PROGRESS, input);
        }
    }

    protected void notifyFinished(T input) {
        Callback<T> callback = this.callback;
        if (callback != null) {
            callback.done(TaskState.FINISHED, input);
        }
    }

    /**
     * Order is FINISHED, then state is cleared, then DONE, so a DONE callback can start the task
     * again. A call after running is cleared does nothing.
     */
    protected void finish(T input) {
        // If not running, don't finish
        if (!this.running) {
            return;
        }

        notifyFinished(input);

        // Kept locally so DONE still reaches the caller of this run after the field is cleared.
        Callback<T> callback = this.callback;
        this.callback = null;
        this.input = null;
        this.running = false;

        if (callback != null) {
            callback.done(TaskState.DONE, input);
        }
    }

    private synchronized void finishRun(Object token) {
        if (token == runToken) {
            finish(input);
        }
    }

    private void dispatchStarted(T input) {
        notifyStarted(input);
    }

    private void dispatchProgress(T input) {
        notifyProgress(input);
    }

    private void runWork() {
        // set priority for this thread
        Process.setThreadPriority(workPriority);
        doWork(input);
    }

    /**
     * While the joined thread is alive, PROGRESS is reported about once a second. With a timeout,
     * that thread is the watchdog, not the work thread.
     */
    private void monitor(Object token) {
        // Set priority for this thread
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Thread workThread;

        // With a positive timeout the work is started by a watchdog thread
        int timeout = getTimeout(input);
        if (timeout > 0) {
            workThread = startWatchdog(timeout);
        } else {
            workThread = startWork();
        }

        while (true) {
            try {
                workThread.join(1000);
                if (!workThread.isAlive()) {
                    break;
                }
            } catch (InterruptedException e) {
                Logs.error(TAG, Logs.messageOf(e));
            }

            // Update progress
            dispatchProgress(input);
        }

        finishRun(token);
    }

    private Thread startMonitor(Object token) {
        return startThread(Thread.MIN_PRIORITY, () -> monitor(token));
    }

    private Thread startWork() {
        // Stored in the field so that cancel() and the watchdog can join or interrupt it.
        return thread = startThread(startPriority, () -> runWork());
    }

    private Thread startWatchdog(final int timeout) {
        return startThread(Thread.MIN_PRIORITY, () -> awaitWithTimeout(timeout));
    }


    private Thread startThread(int priority, Runnable runnable) {
        Thread thread = new Thread(runnable);
        // The group cap is raised first because setPriority clamps to the group's maximum.
        thread.getThreadGroup().setMaxPriority(Thread.MAX_PRIORITY);
        thread.setPriority(priority);
        thread.start();
        return thread;
    }

    /**
     * Example: with a timeout of 30000 ms, the first join waits up to 30 s. Later joins run in 5 s
     * steps only while 30000 ms or less has elapsed. A thread still alive after that is
     * interrupted, which only stops doWork if it responds to interrupts.
     */
    private void awaitWithTimeout(int timeout) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            long startTime = new Date().getTime();

            // Start work and wait for maximal timeout
            Thread workThread = startWork();
            workThread.join(timeout);
            // Keep waiting until the work is done or the timeout has passed since the start
            while (true) {
                try {
                    while (thread.isAlive() && ((new Date().getTime() - startTime <= timeout))) {
                        thread.join(5000);
                    }
                } catch (InterruptedException e) {
                    // We don't handle interrupts. Simply try to join again.
                    Logs.error(TAG, "Ignore InterruptedException while waiting for the start thread to complete");
                    continue;
                }
                break;
            }

            if (thread.isAlive()) {
                // Integer division: 1500 ms is logged as 1 second.
                Logs.error(TAG, "Task is still running after " + timeout / 1000 + " seconds.");
                thread.interrupt();
                // Clearing the field also ends the wait loop in cancel().
                thread = null;
            }
        } catch (Throwable th) {
            Logs.error(TAG, "error in executing the task. ", th);
        }
    }

}
