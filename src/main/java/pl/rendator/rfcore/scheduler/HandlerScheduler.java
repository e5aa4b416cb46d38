/*
 * Scheduler backed by an Android Handler, turning wall-clock target times into uptime-based posts
 * and cancelling through removeCallbacks.
 */
package pl.rendator.rfcore.scheduler;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Date;

public class HandlerScheduler implements Scheduler {

    public static final String TAG = "b";
    private final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void postAtMinDelay(long time, long min, Runnable runnable) {
        // time is in epoch milliseconds, and the remaining wait is raised to min. For example, a
        // target 2000 ms away with min 5000 posts 5000 ms from now on the uptime clock.
        long delay = time - new Date().getTime();
        if (delay < min) {
            delay = min;
        }
        // A delay of zero or less, such as a past target with no minimum, runs on the handler's next turn.
        if (delay <= 0L) {
            post(runnable);
        } else {
            handler.postAtTime(runnable, SystemClock.uptimeMillis() + delay);
        }
    }

    @Override
    public void postAt(long time, Runnable runnable) {
        postAtMinDelay(time, 0, runnable);
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postDelayed(long time, Runnable runnable) {
        // time here is a relative delay in milliseconds, not an epoch time as in postAt.
        handler.postDelayed(runnable, time);
    }

    @Override
    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
