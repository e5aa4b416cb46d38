/*
 * Holds one reading of byte counters and transfer speeds as six named Frequency metrics, plus the
 * time the reading was taken. snapshot copies total and mobile byte counts from a TrafficSource
 * and the tx and rx speeds from a SpeedSampler. empty returns an instance whose metrics are never
 * set. Getters expose the metrics, and toString joins them.
 */
package pl.rendator.rfcore.signal;

import java.util.Date;

import pl.rendator.rfcore.network.SpeedSampler;
import pl.rendator.rfcore.network.TrafficSource;
import pl.rendator.rfcore.signal.metrics.Frequency;

public class DataTrafficStats {

    final public static String TAG = "ac";

    /**
     * The unit strings are only labels given to Frequency; snapshot stores the source values as
     * they come, without converting them here.
     */
    final private Frequency totalRx = new Frequency("Total Rx", "Mb");
    final private Frequency totalTx = new Frequency("Total Tx", "Mb");
    final private Frequency mobileRx = new Frequency("Mobile Rx", "Mb");
    final private Frequency mobileTx = new Frequency("Mobile Tx", "Mb");
    final private Frequency speedTx = new Frequency("Speed Tx", "Mbps");
    final private Frequency speedRx = new Frequency("Speed Rx", "Mbps");

    /**
     * Milliseconds since the epoch at snapshot time. It stays 0 in an instance from empty, and no
     * getter exposes it.
     */
    private long lastUpdate;

    private DataTrafficStats() {
    }

    static public DataTrafficStats snapshot(TrafficSource trafficSource,
                                            SpeedSampler speedSampler) {
        // Starts from empty so that both factories share the same field setup.
        DataTrafficStats stats = empty();
        stats.lastUpdate = new Date().getTime();
        stats.totalRx.setRawValue(trafficSource.getTotalRxBytes());
        stats.totalTx.setRawValue(trafficSource.getTotalTxBytes());
        stats.mobileRx.setRawValue(trafficSource.getMobileRxBytes());
        stats.mobileTx.setRawValue(trafficSource.getMobileTxBytes());
        stats.speedTx.setRawValue(speedSampler.getTxSpeed());
        stats.speedRx.setRawValue(speedSampler.getRxSpeed());
        return stats;
    }

    static public DataTrafficStats empty() {
        return new DataTrafficStats();
    }

    public Frequency getTotalRx() {
        return totalRx;
    }

    public Frequency getTotalTx() {
        return totalTx;
    }

    public Frequency getMobileRx() {
        return mobileRx;
    }

    public Frequency getMobileTx() {
        return mobileTx;
    }

    public Frequency getSpeedTx() {
        return speedTx;
    }

    public Frequency getSpeedRx() {
        return speedRx;
    }

    @Override
    public String toString() {
        // The leading empty string makes the whole expression string concatenation of each
        // metric's toString, and a newline ends the block.
        return "" + totalRx + totalTx + mobileRx + mobileTx + speedTx + speedRx + "\n";
    }
}
