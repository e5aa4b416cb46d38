/*
 * Feeds the store's screenOn signal from the process lifecycle, so here the signal tracks whether
 * the app is in the foreground. While the signal is observed, one observer on
 * ProcessLifecycleOwner posts true on ON_START and false on ON_STOP. onFirstObserved and
 * onLastUnobserved add and remove the observer built in the constructor. Before posting false,
 * ON_STOP checks whether an Activity or Fragment owner is changing configuration.
 */
package pl.rendator.rfcore.signal;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logger;
import pl.rendator.rfcore.storage.ObservedLiveData;

@Singleton
public class SystemLiveData extends SignalBinder {
    private final Context context;
    private final Logger logger;
    private final ObservedLiveData<Boolean> foregroundState;
    /**
     * Set on each ON_STOP from the stopping owner's configuration-change state.
     */
    private boolean changingConfig = false;
    /**
     * A single observer instance, so removeObserver matches the one that was added.
     */
    private final LifecycleObserver lifecycleObserver;

    public final static String TAG5 = "SystemLiveData";

    @Inject
    public SystemLiveData(Context context, SignalStore signalStore, Logger logger) {
        super(signalStore);
        this.context = context;
        this.logger = logger;
        logger.debug(TAG5, "Registering system foreground observer");
        foregroundState = observe(signalStore.screenOn);
        lifecycleObserver = new SystemLifecycleObserver();
    }

    private void registerLifecycle() {
        logger.debug(TAG5, "Registering for lifecycle changes");
        // A newly added observer is brought up to the lifecycle's current state, so it gets
        // ON_START at once if the app is already started.
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(lifecycleObserver);
    }

    private void unregisterLifecycle() {
        logger.debug(TAG5, "Unregistering from lifecycle chagnes");

        ProcessLifecycleOwner.get().getLifecycle()
                .removeObserver(lifecycleObserver);
    }

    @Override
    protected void onFirstObserved() {
        registerLifecycle();
    }

    @Override
    protected void onLastUnobserved() {
        unregisterLifecycle();
    }

    private class SystemLifecycleObserver implements LifecycleObserver {

        /**
         * Resolves the owner to an Activity, either directly or through a Fragment; any other
         * owner, or null, gives null.
         */
        private Activity getActivity(LifecycleOwner owner) {
            if (owner == null) {
                return null;
            }
            if (owner instanceof Activity) {
                return (Activity) owner;
            }
            if (owner instanceof Fragment) {
                return ((Fragment) owner).getActivity();
            }
            return null;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground(LifecycleOwner owner) {
            Activity a = getActivity(owner);
            // Without an Activity, changingConfig becomes false and the stop is reported.
            changingConfig = a != null && a.isChangingConfigurations();
            if (changingConfig) {
                return;
            }
            foregroundState.postValue(false);
            logger.debug(TAG5, "Moving to background");
            foregroundState.postValue(false);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            logger.debug(TAG5, "Moving to foreground");
            // postValue delivers later on the main thread, so observers may see only the last of
            // quick successive values.
            foregroundState.postValue(true);
        }
    }
}
