/*
 * Implements TrafficSource by forwarding each call unchanged to android.net.TrafficStats. Its
 * totals count bytes since device boot and come back as TrafficStats.UNSUPPORTED when the device
 * does not report that counter.
 */
package pl.rendator.rfcore.network;

import android.net.TrafficStats;

public class TrafficStatsSource implements TrafficSource {
    @Override
    public long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public long getUidRxBytes(int pid) {
        return TrafficStats.getUidRxBytes(pid);
    }

    @Override
    public long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    @Override
    public long getMobileRxBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long getMobileTxBytes() {
        return TrafficStats.getMobileTxBytes();
    }
}
