package pl.rendator.rfcore.network;

/**
 * The fields are static, so every provider instance hands out the same source and sampler.
 */
public class TrafficProvider {

    private static TrafficSource trafficSource;
    private static SpeedSampler speedSampler;

    private TrafficSource createTrafficSource() {
        return new TrafficStatsSource();
    }

    private SpeedSampler createSpeedSampler() {
        // The sampler shares the cached source. Creating it starts periodic ticks on the main
        // looper.
        return new PeriodicSpeedSampler(getTrafficSource());
    }

    public synchronized TrafficSource getTrafficSource() {
        if (trafficSource == null) {
            trafficSource = createTrafficSource();
        }
        return trafficSource;
    }

    public synchronized SpeedSampler getSpeedSampler() {
        if (speedSampler == null) {
            speedSampler = createSpeedSampler();
        }
        return speedSampler;
    }
}
