package pl.rendator.rfcore.usage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.rendator.rfcore.cloud.Util;

/**
 * Reads Android's usage statistics, when the user gave usage access.
 */
public class ApplicationUsageCollector implements ApplicationUsageSource {
    private final Context context;

    public ApplicationUsageCollector(Context context) {
        this.context = context;
    }

    @Override
    public ApplicationUsage collect(long startDate, long endDate) {
        if (!Util.instance.getPermissionChecker().hasUsageStatsAccess(context)) {
            return null;
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, Long> foregroundTime = new HashMap<>();
        for (Map.Entry<String, UsageStats> entry : manager.queryAndAggregateUsageStats(startDate, endDate).entrySet()) {
            long time = entry.getValue().getTotalTimeInForeground();
            if (time > 0) {
                foregroundTime.put(entry.getKey(), time);
            }
        }
        return new ApplicationUsage(startDate, endDate, foregroundTime);
    }
}
