/*
 * Static helpers: an order-sensitive hash over several values, a null-aware equality test and
 * setup of the shared dependency component.
 */
package pl.rendator.rfcore.cloud;

import android.content.Context;

import java.util.Arrays;

import pl.rendator.rfcore.AppComponent;
import pl.rendator.rfcore.AppModule;
import pl.rendator.rfcore.DaggerRfComponent;
import pl.rendator.rfcore.action.ActionSource;
import pl.rendator.rfcore.logging.LoggerProvider;

public class Util {
    public static final String TAG = "a";
    public static AppComponent instance;

    public static int hashAll(Object... objects) {
        return Arrays.hashCode(objects);
    }

    /**
     * Builds the component from the given module and sources and stores it in the static instance
     * before starting it; a later call replaces that component.
     */
    public static void initialize(Context context, AppModule appModule, ActionSource actionSource, LoggerProvider loggerProvider) {
        instance = DaggerRfComponent.builder()
                .storageComponent(actionSource)
                .configComponent(loggerProvider)
                .appModule(appModule)
                .build();
        instance.start();
    }

    /**
     * True when both are the same reference, both null included; otherwise a non-null a decides
     * through equals, and a null a with a non-null b gives false.
     */
    public static boolean equalsSafe(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
