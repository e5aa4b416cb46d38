package pl.rendator.rfcore.usage;

import java.util.Map;

/**
 * Time each application spent in the foreground between two dates (epoch ms), stored as JSON.
 */
public class ApplicationUsage {
    private final long startDate;
    private final long endDate;
    private final Map<String, Long> foregroundTime;

    public ApplicationUsage(long startDate, long endDate, Map<String, Long> foregroundTime) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.foregroundTime = foregroundTime;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }
}
