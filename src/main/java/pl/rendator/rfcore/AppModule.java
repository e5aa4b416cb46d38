/*
 * Dagger module that hands out the application context and build info it was constructed with, and
 * derives system services and a preferences file from that context. The static providers need only
 * a context, so their generated factories call them without a module instance.
 */
package pl.rendator.rfcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final Context context;
    private final BuildInfo appConfig;

    public AppModule(Context context, BuildInfo appConfig) {
        this.context = context;
        this.appConfig = appConfig;
    }

    @Provides
    public Context provideContext() {
        return context;
    }

    @Provides
    public static LocalBroadcastManager provideLocalBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    @Provides
    public static SubscriptionManager provideSubscriptionManager(Context context) {
        return SubscriptionManager.from(context);
    }

    @Provides
    public static TelephonyManager provideTelephonyManager(Context context) {
        // The cast is needed because getSystemService returns Object.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    public static SharedPreferences provideSharedPreferences(Context context) {
        // Every injected preferences object comes from this one private file, ServicePreferences.
        return context.getSharedPreferences("ServicePreferences", Context.MODE_PRIVATE);
    }
    @Provides
    BuildInfo provideAppConfig() {
        return appConfig;
    }
}
