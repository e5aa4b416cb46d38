package pl.rendator.rfcore.usage;

import android.content.Context;
import android.content.SharedPreferences;

import pl.rendator.rfcore.AppModule;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.AppUsage;
import pl.rendator.rfcore.value.ValueSource;

/**
 * Once a day, where the remote config enables statistics, turns the usage since the last report
 * into an AppUsage object.
 */
public class UsageStatScheduler {
    private static final String TAG = "usage";
    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    private final RemoteConfig.SdkState state;
    private SharedPreferences preferences;
    private long lastStatDate;

    public UsageStatScheduler(RemoteConfig.SdkState state) {
        this.state = state;
    }

    public void loadStatDates(Context context) {
        preferences = AppModule.provideSharedPreferences(context);
        lastStatDate = preferences.getLong("statDate", 0);
    }

    public void start() {
        if (!state.isStatEnabled() || state.getUsageCounter() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long from = (lastStatDate == 0) ? now - INTERVAL : lastStatDate;
        if (now - from < INTERVAL) {
            return;
        }
        ApplicationUsage usage = state.getUsageCounter().collect(from, now);
        if (usage == null) {
            return;
        }
        AppUsage report = ParseUtils.createAppUsage();
        report.setData(usage);
        try {
            report.add(state.getCheckRegistry());
        } catch (ValueSource.ValueException e) {
            Logs.error(TAG, "Usage report refused", e);
            return;
        }
        lastStatDate = now;
        preferences.edit().putLong("statDate", now).apply();
    }
}
