package pl.rendator.rfcore.usage;

/**
 * Collects the applications' usage between two dates (epoch ms); null when it can't be read.
 */
public interface ApplicationUsageSource {
    ApplicationUsage collect(long startDate, long endDate);
}
