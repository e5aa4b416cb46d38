/*
 * Turns cumulative byte counters from a TrafficSource into per-second receive and transmit speeds.
 * The constructor posts a tick to a main-thread Handler. Each tick samples the counters in update
 * and queues the next tick one second later. If any speed or counter moved, it then notifies the
 * listener on the main thread. The getters return what the latest tick stored.
 */
package pl.rendator.rfcore.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class PeriodicSpeedSampler implements SpeedSampler {
    private final TrafficSource source;

    private long txSpeed;
    private long rxSpeed;
    private long lastTxBytes;
    private long lastRxBytes;
    private long lastTimeMillis;
    private SpeedSampler.Listener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            boolean changed = update(source);
            scheduleTick();
            if (changed && listener != null) {
                listener.onSpeedUpdate(PeriodicSpeedSampler.this);
            }
        }
    };

    public PeriodicSpeedSampler(TrafficSource source) {
        this.source = source;
        scheduleTick();
    }

    private long clampNegative(long num) {
        return (num < 0) ? 0 : num;
    }

    private long safeDivide(long n, long delimiter) {
        if (n <= 0 || delimiter <= 0) {
            return 0;
        } else {
            return n / delimiter;
        }
    }

    // Reads the byte counters, recomputes per-second speeds and reports whether anything changed
    private synchronized boolean update(TrafficSource source) {
        long oldTxSpeed = txSpeed;
        long oldRxSpeed = rxSpeed;
        long oldTxBytes = lastTxBytes;
        long oldRxBytes = lastRxBytes;
        long oldTimeMillis = lastTimeMillis;

        long now = new Date().getTime();
        // Whole seconds since the previous sample. A 1,999 ms gap gives 1, and any gap under 1,000
        // ms gives 0, which safeDivide turns into a speed of 0.
        long delta = (now - oldTimeMillis) / 1000;

        lastRxBytes = source.getTotalRxBytes();
        lastTxBytes = source.getTotalTxBytes();
        // Example: a counter at 5,000,000 and then 5,250,000 after 1,200 ms gives delta 1 and
        // 250,000 per second. A counter that went down gives a non-positive difference and so a
        // speed of 0.
        rxSpeed = clampNegative(safeDivide(lastRxBytes - oldRxBytes, delta));
        txSpeed = clampNegative(safeDivide(lastTxBytes - oldTxBytes, delta));

        lastTimeMillis = now;
        return (rxSpeed != oldRxSpeed || txSpeed != oldTxSpeed || lastTxBytes != oldTxBytes || lastRxBytes != oldRxBytes);
    }

    private void scheduleTick() {
        handler.postDelayed(tickRunnable, 1000);
    }

    @Override
    public long getRxSpeed() {
        return rxSpeed;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public long getTxSpeed() {
        return txSpeed;
    }
}
