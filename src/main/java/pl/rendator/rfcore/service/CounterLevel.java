/*
 * Picks a display tier for an amount in megabytes and turns that amount into a count from 0 to 999
 * at the tier's scale. A caller takes the tier from forValue, then calls toCount and getResourceId
 * on it.
 */
package pl.rendator.rfcore.service;

import pl.rendator.AppSettings;

public enum CounterLevel {

    COUNTER_100M(100, 1, AppSettings.COUNTER_100M),
    COUNTER_10M(10, 10, AppSettings.COUNTER_10M),
    COUNTER_1M(1, 100, AppSettings.COUNTER_1M),
    COUNTER_100K(0.1, 1000, AppSettings.COUNTER_100K),
    COUNTER_10K(0.01, 10000, AppSettings.COUNTER_10K),
    COUNTER_1K(0, 100000, AppSettings.COUNTER_1K);

    private final double threshold;
    private final int scale;
    private final int resourceId;

    CounterLevel(double threshold, int scale, int resourceId) {
        this.threshold = threshold;
        this.scale = scale;
        this.resourceId = resourceId;
    }

    private int clamp(int value) {
        if (value > 999) {
            return 999;
        } else if (value < 0) {
            return 0;
        }
        return value;
    }

    /**
     * Constants are scanned in declaration order, which runs from the highest threshold down, so
     * the first match is the largest tier at or below the value. For example, 2.5 skips 100 and 10
     * and returns COUNTER_1M. Negative input falls through to COUNTER_1K.
     */
    public static CounterLevel forValue(double megaBytes) {
        for (CounterLevel counterLevel : CounterLevel.values()) {
            if (counterLevel.threshold <= megaBytes) {
                return counterLevel;
            }
        }
        return COUNTER_1K;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Multiplies by the tier's scale, rounds, then clamps. For example, 2.5 at COUNTER_1M gives
     * round(250.0) = 250, and 0.05 at COUNTER_10K gives 500.
     */
    public int toCount(double megaBytes) {
        long v = Math.round(scale * megaBytes);
        return clamp((int) v);
    }

}
