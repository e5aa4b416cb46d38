/*
 * Tracks the signal strength of the repository's current SignalSource and feeds a derived level
 * into the shared SignalStore. switchMap builds a PhoneStateLiveData per source, and its listener
 * forwards non-null SignalStrength callbacks. A map turns each reading into the best-signal value
 * of a SignalStrengthSnapshot, and the constructor binds that derived stream to the store's
 * frequency slot. Raw readings stay public for direct observers.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

/** Monitors the signal strength of the telephony system. */
@Singleton
public class SignalStrengthMonitor {

    /** Debug tag. */
    private static final String TAG = "y";

    /** Provides signal strength updates. */
    public final LiveData<SignalStrength> strengthLiveData;

    @Inject
    public SignalStrengthMonitor(SignalSourceRepository repository, SignalStore signalStore) {
        strengthLiveData = Transformations.switchMap(repository.getSources(), t -> strengthFor(t));
        LiveData<Integer> signalStrengths = Transformations.map(strengthLiveData, t -> toLevel(t));
        // The store receives the derived integer, not the raw reading, and the binding exists as
        // soon as the monitor is injected.
        signalStore.bind(signalStore.frequency, signalStrengths);
    }

    /** Creates a LiveData that listens for signal strength of the given source. */
    private LiveData<SignalStrength> strengthFor(final SignalSource signalSource) {
        return new PhoneStateLiveData<SignalStrength>(signalSource) {
            @Override
            protected PhoneStateListener createListener() {
                return new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        // Null callbacks are skipped, leaving the last strength in place for
                        // observers and for the mapped level.
                        if (signalStrength == null) {
                            return;
                        }
                        Logs.info(TAG, "Signal strength obtained: " + signalStrength);
                        setValue(signalStrength);
                    }
                };
            }

            @Override
            protected int getFlagMask() {
                return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            }
        };
    }

    /**
     * Reduces a reading to one integer by building a snapshot and returning the value of the
     * measurement the snapshot picks as its best signal.
     */
    private static Integer toLevel(SignalStrength signalStrength) {
        SignalStrengthSnapshot snapshot = SignalStrengthSnapshot.fromSignalStrength(signalStrength);
        return snapshot.getBestSignal().getValue();
    }
}
