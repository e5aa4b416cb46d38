/*
 * Tracks the task lifecycle from WAITING through RUNNING to DONE; the field is volatile so other
 * threads see each update.
 */
package pl.rendator.rfcore.tests;

public abstract class StatefulTask implements ControllableTask {
    private volatile TaskStatus state = TaskStatus.WAITING;

    /**
     * Subclasses call this at the start of execution and markDone at the end.
     */
    protected synchronized void markRunning() {
        this.state = TaskStatus.RUNNING;
    }

    protected synchronized void markDone() {
        this.state = TaskStatus.DONE;
    }

    public enum TaskStatus {WAITING, RUNNING, DONE}

}
