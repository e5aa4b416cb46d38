/*
 * Holds the settings and results of a timed measurement run and turns recorded (key, value) pairs
 * into summary figures. computeStats() drops zero values, sorts the rest in ascending order and
 * keeps the lowest 90 percent. From those it derives the minimum, the value at the percentile, the
 * average, the sample standard deviation and cumulative shares at four thresholds; isComputed()
 * becomes true once there is data. markRunning() resets the counters and records the start time
 * that getProgress() and isTimedOut() measure against. isReady() accepts a run only when host,
 * port, sample size, warmup and timeout are all set.
 */
package pl.rendator.rfcore.tests;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.rendator.rfcore.logging.Logs;

public abstract class TransferStatistics extends AbstractStatusTest implements
        RateMeasurable, TransferStats {

  public static final String TAG = "b";
  protected String hostAddress;
  private List<Pair<Long,Long>> samples;
  private int percentUnder200;
  private int percentUnder150;
  private int percentUnder50;
  private int percentUnder30;
  protected String host = "";
  protected int port = 0;
  private double percentile = 90;
  protected int total = 0;
  private long minValue = 0;
  private long percentileValue = 0;
  protected double average = 0.0;
  private double stdDev = 0.0;
  private int timeoutMs = 0;
  private long durationNanos = 0L;
  protected int warmupMs = 0;
  protected int completed = 0;
  protected int count = 0;
  private long startNanos = 0L;
  private boolean ready = false;

  /**
   * Orders by the second element in ascending order; comparing rather than subtracting keeps large
   * long values from overflowing the int result.
   */
  private static int compareByValue(Pair a, Pair b) {
    long valueA = (Long)a.second;
    long valueB = (Long)b.second;
    return valueA < valueB ? -1 : valueA == valueB ? 0 : 1;
  }

  private List<Pair<Long, Long>> filterAndSort(List<Pair<Long, Long>> samples) {
    List<Pair<Long, Long>> filtered = new ArrayList<>();

    for (Pair<Long, Long> sample : samples) {

      // Zero values are left out of every statistic, including the minimum.
      if (sample.second == 0) {
        continue;
      }

      filtered.add(sample);
    }

    Collections.sort(
        filtered,
        (a, b) -> compareByValue(a, b)
    );

    return filtered;
  }

  @Override
  public void setPort(int port) {
    this.port = port;
  }

  protected void sleepRemaining(long elapsed) {
    // Never sleeps less than 20,000,000 units. With timeoutMs 50,000,000 and elapsed 10,000,000 it
    // sleeps 40 ms; with elapsed 45,000,000 it still sleeps 20 ms.
    long remaining = Math.max((long) timeoutMs - elapsed, 20000000L);
    sleepNanos(
            (long) Math.floor(remaining / 1000000L),
            (int) remaining % 1000000
    );
  }

  protected void sleepNanos(long ms, int ns) {
    try {
      Thread.sleep(ms, ns);
    } catch (InterruptedException exception) {
      // An interruption fails the test through failWithException instead of propagating.
      failWithException("Sleep interrupted", exception);
    }
  }

  protected void computeStats(List<Pair<Long, Long>> timeValues) {
    // The raw list is kept for getSamples() even when no statistics are computed.
    this.samples = timeValues;

    // Nothing is computed while count is zero or below; markRunning() sets it to zero.
    if (this.count <= 0) {
      return;
    }

    List<Pair<Long, Long>> sorted = filterAndSort(timeValues);
    int total = sorted.size();

    if (total <= 0) {
      return;
    }

    this.ready = true;
    // With percentile at 90, 10 samples give index 9 and 7 samples give ceil(6.3) = 7; everything
    // above the percentile is excluded from the figures below.
    int index = (int) Math.ceil((this.percentile / 100.0D) * total);

    if (total <= 0) {
      return;
    }

    average = 0.0D;
    int below30 = 0;
    int below50 = 0;
    int below150 = 0;
    int below200 = 0;

    for (Pair<Long, Long> sample : sorted.subList(0, index)) {
      long time = sample.second;
      average += time;

      // The nested checks make the counts cumulative. Values of 20,000,000, 40,000,000,
      // 100,000,000 and 300,000,000 with index 4 give counts of 1, 2, 3 and 3, which become 25,
      // 50, 75 and 75 percent.
      if (time <= 200000000L) {
        below200++;

        if (time <= 150000000L) {
          below150++;

          if (time <= 50000000L) {
            below50++;

            if (time <= 30000000L) {
              below30++;
            }
          }
        }
      }
    }

    minValue = sorted.get(0).second;
    // The last sample kept, which is the value at the percentile.
    percentileValue = sorted.get(index - 1).second;
    // The sums, the shares and the average cover the samples up to the percentile, index of them.
    percentUnder30 = (int) Math.round(100.0D * (double) below30 / (double) index);
    percentUnder50 = (int) Math.round(100.0D * (double) below50 / (double) index);
    percentUnder150 = (int) Math.round(100.0D * (double) below150 / (double) index);
    percentUnder200 = (int) Math.round(100.0D * (double) below200 / (double) index);
    average /= index;
    Logs.info(TAG, String.format("Average: %.2f", average));
    stdDev = 0.0D;

    // Divides by index - 1, giving the sample standard deviation; with a single sample it stays 0.
    if (index > 1) {

      for (Pair<Long, Long> sample : sorted.subList(0, index)) {
        stdDev += Math.pow((double) sample.second - average, 2.0D);
      }

      stdDev = Math.sqrt(stdDev / (double) (index - 1));
    }

    Logs.info(TAG, String.format("Stddev: %.2f", stdDev));
  }

  @Override
  protected synchronized void markRunning() {
    this.completed = 0;
    this.count = 0;
    super.markRunning();
    // The start time is taken after the base class has marked the run as running.
    startNanos = System.nanoTime();
  }

  @Override
  public void setTarget(String target) {
    this.host = target;
  }

  @Override
  public void setSampleSize(int sampleSize) {
    this.total = sampleSize;
  }

  @Override
  public void setElapsedTime(long duration) {
    // Stores the duration times 1000: 5,000,000 becomes 5,000,000,000.
    durationNanos = duration * 1000L;
  }

  public boolean isComputed() {
    return ready;
  }

  protected void stop() {
    this.ready = false;
    markDone();
  }

  @Override
  public void setWarmupTime(int warmupTime) {
    // Integer division: 2500 becomes 2, and anything below 1000 becomes 0, which makes isReady()
    // fail.
    warmupMs = (warmupTime / 1000);
  }

  @Override
  public void cancel() {
  }

  @Override
  public void setWarmupBytes(int warmupSize) {
    timeoutMs = warmupSize * 1000;
  }

  @Override
  public boolean isSuccessful() {
    return this.isComputed();
  }

  @Override
  public void done() {
  }

  @Override
  public long getElapsedTime() {
    return this.minValue;
  }

  @Override
  public void execute() {
    run();
  }

  @Override
  public long getWarmupTime() {
    return this.percentileValue;
  }

  @Override
  public double getThroughput() {
    return this.average;
  }

  @Override
  public int getProgress() {
    double progress = 0.0D;

    // Time-based progress counts only after markRunning() and when a duration is set.
    if ((startNanos > 0) && durationNanos > 0) {
      progress = (System.nanoTime() - startNanos) / (double) durationNanos;
    }

    // Reports the larger of the elapsed fraction and completed/total, capped at 1.0. With total
    // 50, completed 10 and 30 percent of the duration elapsed, it returns 30.
    double completion = (double) completed / (double) total;

    if (progress > completion) {
      completion = progress;
    }

    if (completion > 1.0D) {
      completion = 1.0D;
    }

    return (int) (completion * 100.0D);
  }

  @Override
  public double getAverageRate() {
    return stdDev;
  }

  @Override
  public int getBytesRead() {
    return completed;
  }

  @Override
  public int getBufferSize() {
    return count;
  }

  @Override
  public boolean isReady() {

    if ((host == null) || (host.isEmpty())) {
      return false;
    }

    if (port == 0) {
      return false;
    }

    if (total == 0) {
      return false;
    }

    if (warmupMs == 0) {
      return false;
    }

    if (timeoutMs == 0) {
      return false;
    }

    return !((this.percentile < 0.0D) || (this.percentile > 100.0D));
  }

  @Override
  public int getThreadCount() {
    return this.percentUnder30;
  }

  @Override
  public int getPort() {
    return percentUnder50;
  }

  @Override
  public int getSocketBufferSize() {
    return this.percentUnder150;
  }

  @Override
  public int getMaxBytes() {
    return this.percentUnder200;
  }

  public boolean isTimedOut() {
    // Without a duration the run never times out.
    if ((durationNanos > 0)
            && ((System.nanoTime() - startNanos) > (this.durationNanos))) {
      return true;
    }

    return false;
  }

  @Override
  public List<Pair<Long, Long>> getSamples() {
    return samples;
  }
}
