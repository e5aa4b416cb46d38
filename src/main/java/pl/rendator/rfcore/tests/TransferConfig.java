/*
 * Configuration contract for transfer tests. It sets warm-up and transfer limits (by time or by
 * bytes), buffer sizes and thread count, and exposes score, byte counts, elapsed times and the
 * stats session.
 */
package pl.rendator.rfcore.tests;

public interface TransferConfig extends Configurable {
    public void setWarmupTime(int ms);

    public void setWarmupBytes(int bytes);

    public void setTransferTime(int time);

    public void setTransferBytes(int bytes);

    public int getScore();

    public void setBufferSize(int bytes);

    public int getTotalBytes();

    public void setSocketBufferSize(int totalBytes);

    public int getBytesRead();

    public void setThreadCount(int count);

    public PlaybackStats getSession();

    public int getBufferSize();

    public int getElapsedMicros();

    public int getWarmupElapsed();
}
