/*
 * Exposes the service state of whichever telephony SignalSource the repository currently reports.
 * switchMap builds a new PhoneStateLiveData for each source emission and stops forwarding from the
 * previous one. Each PhoneStateLiveData is given a listener that copies non-null ServiceState
 * callbacks into it, plus the mask to register that listener with.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

/**
 * Monitors the service state of the current telephony signal source.
 */
@Singleton
public class ServiceStateMonitor2 {

    /** Debug tag. */
    private static final String TAG = "s";

    public final LiveData<ServiceState> serviceState;

    @Inject
    public ServiceStateMonitor2(SignalSourceRepository repository, SignalStore signalStore) {
        serviceState = Transformations.switchMap(repository.getSources(), t -> stateFor(t));
    }

    /**
     * Runs once per source emission. The anonymous subclass supplies both the listener and the
     * LISTEN_SERVICE_STATE mask, so only service-state callbacks reach it.
     */
    private LiveData<ServiceState> stateFor(final SignalSource signalSource) {
        return new PhoneStateLiveData<ServiceState>(signalSource) {
            @Override
            protected PhoneStateListener createListener() {
                return new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        // A null callback is ignored, so observers keep the last known state
                        // instead of receiving null.
                        if (serviceState == null) {
                            return;
                        }
                        Logs.info(TAG, "Service state obtained: " + serviceState);
                        setValue(serviceState);
                    }
                };
            }

            @Override
            protected int getFlagMask() {
                return PhoneStateListener.LISTEN_SERVICE_STATE;
            }
        };
    }
}
