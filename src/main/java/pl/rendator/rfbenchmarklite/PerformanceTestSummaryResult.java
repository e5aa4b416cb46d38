package pl.rendator.rfbenchmarklite;

/**
 * Ordered worst to best. fromQuality maps quality scores onto these bands.
 */
public enum PerformanceTestSummaryResult {
    BAD,
    VERY_SUFFICIENT,
    MODERATE,
    GOOD,
    VERY_GOOD,
}
