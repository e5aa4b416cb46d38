/*
 * Turns a per-second log of received bytes into window statistics for one playback. analyze sums
 * bytes over ten-second windows, skipping one second after each, and stores each window as a
 * (timestamp, sum) pair. It counts how many windows exceed each of six rising byte thresholds and
 * tracks the largest and smallest window sums. The getters expose the results of the last analyze
 * call; before the first call they hold zero and a null sample list.
 */
package pl.rendator.rfcore.tests;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class PlaybackStats {

    private int percentAbove8000;
    private int percentAbove125000;
    private int percentAbove187500;
    private int percentAbove250000;
    private int percentAbove750000;
    private int percentAbove2250000;
    private int maxBitrate;
    private int minBitrate;
    private List<Pair<Long, Long>> samples;

    @Inject
    public PlaybackStats() {
    }

    /**
     * Scales a byte count over microseconds to bytes per second: 1000 bytes in 500_000 us gives a
     * rate of 2.0 and a result of 2000. A zero duration returns 0 instead of dividing by zero.
     */
    public static int bitrate(long us, long bytes) {
        if (us == 0) {
            return 0;
        }
        double rate = 1e6 / us;
        return (int) (bytes * rate);
    }

    public int getPercentAbove8000() {
        return percentAbove8000;
    }

    public void analyze(Date played, int duration, long[] bytesReceivedForSecond) {
        // Windows are timestamped from played, or from the current time when it is null, and each
        // later window is 1000 ms after the previous one.
        Date now = played != null ? played : new Date();
        int bufferSize = 10;

        int samplesCount = 0;
        long minSampleSum = 0;

        int above8000 = 0;
        int above125000 = 0;
        int above187500 = 0;
        int above250000 = 0;
        int above750000 = 0;
        int above2250000 = 0;

        long maxThroughput = 0;

        long t0 = now.getTime();
        int bytesOffset = 0;
        boolean complete = false;

        // Capacity hint only: duration 25 gives 3, although only complete windows are kept.
        int totalSamples = (int) Math.ceil((double) (duration) / bufferSize);
        samples = new ArrayList<>(totalSamples);

        do {

            // sum the bytes received over 'bufferSize' seconds
            long sum = 0;
            int rest = 0;
            for (int i = 0; i < bufferSize; i++) {
                // Indices up to and including duration are read, so the array must hold duration +
                // 1 entries.
                if (bytesOffset > duration) {
                    complete = true;
                    break;
                }

                sum += bytesReceivedForSecond[bytesOffset];
                bytesOffset++;
                rest++;
            }
            // A short final window is dropped rather than recorded: with duration 25, windows
            // cover indices 0-9 and 11-20, then 22-25 has only 4 seconds and ends the loop.
            if (rest < bufferSize) {
                break;
            }
            samplesCount++;
            samples.add(new Pair<>(t0, sum));


            // The thresholds rise, so they are nested: a sum of 200000 counts toward 8000, 125000
            // and 187500 only.
            if (sum > 8000) {
                above8000++;
                if (sum > 125000) {
                    above125000++;
                    if (sum > 187500) {
                        above187500++;
                        if (sum > 250000) {
                            above250000++;
                            if (sum > 750000) {
                                above750000++;
                                if (sum > 2250000) {
                                    above2250000++;
                                }
                            }
                        }
                    }
                }
            }

            // After the first window, minSampleSum keeps the smallest window sum seen so far.
            if (samplesCount == 1) {
                maxThroughput = sum;
            } else {
                if (sum > maxThroughput) {
                    maxThroughput = sum;
                }
                if (sum >= minSampleSum) {
                    sum = minSampleSum;
                }
            }
            minSampleSum = sum;

            t0 += 1_000;
            // the second following each sample is skipped
            bytesOffset++;

        } while (!complete);

        // With no full window, every percentage becomes 0 instead of a division by zero.
        if (samplesCount == 0) {
            samplesCount = 1;
        }

        percentAbove8000 = (int) Math.round(100.0 * above8000 / samplesCount);
        percentAbove125000 = (int) Math.round(100.0 * above125000 / samplesCount);
        percentAbove187500 = (int) Math.round(100.0 * above187500 / samplesCount);
        percentAbove250000 = (int) Math.round(100.0 * above250000 / samplesCount);
        percentAbove750000 = (int) Math.round(100.0 * above750000 / samplesCount);
        percentAbove2250000 = (int) Math.round(100.0 * above2250000 / samplesCount);
        // With one second as the interval, bitrate returns the window sum unchanged, as an int.
        maxBitrate = bitrate(1_000_000, maxThroughput);
        minBitrate = bitrate(1_000_000, minSampleSum);
    }

    public int getPercentAbove125000() {
        return percentAbove125000;
    }

    public int getPercentAbove187500() {
        return percentAbove187500;
    }

    public int getPercentAbove250000() {
        return percentAbove250000;
    }

    public int getPercentAbove750000() {
        return percentAbove750000;
    }

    public int getPercentAbove2250000() {
        return percentAbove2250000;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public List<Pair<Long, Long>> getSamples() {
        return samples;
    }
}
