package pl.rendator.rfcore.usage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Time each application spent in the foreground between two dates (epoch ms), stored as JSON.
 */
public class ApplicationUsage {
    private final long startDate;
    private final long endDate;
    /** A list, not a map: package names hold dots, which the server refuses in a stored key. */
    private final List<ForegroundTime> foregroundTime = new ArrayList<>();

    public ApplicationUsage(long startDate, long endDate, Map<String, Long> foregroundTime) {
        this.startDate = startDate;
        this.endDate = endDate;
        for (Map.Entry<String, Long> entry : foregroundTime.entrySet()) {
            this.foregroundTime.add(new ForegroundTime(entry.getKey(), entry.getValue()));
        }
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /** One application's time in the foreground. */
    private static class ForegroundTime {
        private final String packageName;
        private final long time;

        ForegroundTime(String packageName, long time) {
            this.packageName = packageName;
            this.time = time;
        }
    }
}
