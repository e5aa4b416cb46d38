/*
 * Contract for reading and adjusting the results of a transfer test.
 */
package pl.rendator.rfcore.tests;

import android.util.Pair;

import java.util.List;

public interface TransferStats extends Configurable {
    /**
     * Sample size, elapsed and warm-up times, throughput, averages, buffer and socket settings,
     * thread count, port, byte limit, and the time-stamped samples as Long pairs.
     */
    public void setSampleSize(int size);

    public void setElapsedTime(long time);

    public void setWarmupTime(int ms);

    public void setWarmupBytes(int bytes);

    public long getElapsedTime();

    public long getWarmupTime();

    public double getThroughput();

    public double getAverageRate();

    public int getBytesRead();

    public int getBufferSize();

    public int getThreadCount();

    public int getPort();

    public int getSocketBufferSize();

    public int getMaxBytes();

    public List<Pair<Long, Long>> getSamples();
}
