/*
 * Hands out one process-wide TrafficSource and one SpeedSampler, both held in static fields and
 * created lazily under the class lock. The sampler is built on the shared source, so the first
 * getSpeedSampler call also starts its periodic sampling.
 */
package pl.rendator.rfcore.network;

public class TrafficProvider {

    private static TrafficSource trafficSource;
    private static SpeedSampler speedSampler;

    private TrafficSource createTrafficSource() {
        return new TrafficStatsSource();
    }

    private SpeedSampler createSpeedSampler() {
        return new PeriodicSpeedSampler(getTrafficSource());
    }

    public TrafficSource getTrafficSource() {
        synchronized (TrafficProvider.class) {
            if (trafficSource == null) {
                trafficSource = createTrafficSource();
            }
            return trafficSource;
        }
    }

    public SpeedSampler getSpeedSampler() {
        synchronized (TrafficProvider.class) {
            if (speedSampler == null) {
                speedSampler = createSpeedSampler();
            }
            return speedSampler;
        }
    }
}
