/*
 * Contract for posting Runnables immediately, after a delay or at an absolute time, and for
 * cancelling them.
 */
package pl.rendator.rfcore.scheduler;

public interface Scheduler {

    void postAtMinDelay(long time, long min, Runnable runnable);

    void postAt(long time, Runnable runnable);

    void post(Runnable runnable);

    void postDelayed(long time, Runnable runnable);

    void cancel(Runnable runnable);
}
