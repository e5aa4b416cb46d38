/*
 * Byte counters read by speed sampling; TrafficStatsSource supplies them from the platform.
 */
package pl.rendator.rfcore.network;

public interface TrafficSource {
    long getTotalRxBytes();

    long getUidRxBytes(int pid);

    long getTotalTxBytes();

    long getMobileRxBytes();

    long getMobileTxBytes();
}
