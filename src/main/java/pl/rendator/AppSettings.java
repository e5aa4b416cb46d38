package pl.rendator;

import android.content.Context;

import javax.inject.Inject;

import pl.rendator.sdk.BuildConfig;
import pl.rendator.sdk.R;

/**
 * The host app's settings for the SDK: the resources it shows and the Parse servers it may use.
 * The system property "rfcore.parseServer" names one more server beside the build's.
 */
public class AppSettings {
    public static final int applicationIdRes = R.string.parse_app_id;
    public static final int clientKeyRes = R.string.parse_client_key;
    public static final int themeRes = R.drawable.ic_notification;
    public static final int PERMISSION_RATIONALE = R.string.permission_usage_description;
    public static final int FOLLOW_UP_PERMISSION_RATIONALE = R.string.background_location_usage_description;
    public static final int NOTIFICATION_TEXT_STARTING = R.string.gsm_service_started;
    public static final int NOTIFICATION_TEXT_DORMANT = R.string.gsm_service_disconnected;
    public static final int NOTIFICATION_TEXT_EXITING = R.string.gsm_service_exiting;
    public static final int NOTIFICATION_TEXT_HIGH = R.string.gsm_service_high_accuracy;
    public static final int NOTIFICATION_TEXT_LOW = R.string.gsm_service_low_power;
    public static final int MSG_CLOSED = R.string.gsm_service_stopped;
    public static final int COUNTER_100M = R.drawable.counter_100m;
    public static final int COUNTER_10M = R.drawable.counter_10m;
    public static final int COUNTER_1M = R.drawable.counter_1m;
    public static final int COUNTER_100K = R.drawable.counter_100k;
    public static final int COUNTER_10K = R.drawable.counter_10k;
    public static final int COUNTER_1K = R.drawable.counter_1k;
    public static final String[] serverUrls = System.getProperty("rfcore.parseServer") == null
            ? BuildConfig.PARSE_SERVER
            : new String[] {BuildConfig.PARSE_SERVER[0], System.getProperty("rfcore.parseServer")};

    private final Context context;

    @Inject
    public AppSettings(Context context) {
        this.context = context;
    }
}
