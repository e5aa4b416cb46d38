/*
 * Registers a listener for precise data connection changes while the signal has observers, and
 * posts each reported state into dataState. It also sets dataActive to whether that registration
 * took effect. LifecycleSignal handles registering, switching sources and unregistering. This
 * class supplies the listener and the flag mask, and updates dataActive after each attach and
 * after the last observer leaves.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.PreciseDataConnectionState;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.storage.MainThreadPoster;
import pl.rendator.rfcore.storage.ObservedLiveData;

@Singleton
public class DataConnectionSignal extends LifecycleSignal {
    public static final String TAG = "f";
    private final ObservedLiveData<PreciseDataConnectionState> dataState;
    private final ObservedLiveData<Boolean> dataActive;

    @Inject
    public DataConnectionSignal(SignalStore store, SignalSourceRepository repository, MainThreadPoster helper)
    {
        super(repository, store, helper);
        dataState = new ObservedLiveData<>(this, null);
        dataActive = new ObservedLiveData<>(this, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public PhoneStateListener createListener(SignalSource newSource) {
        return new PhoneStateListener() {
            @Override
            public void onPreciseDataConnectionStateChanged(PreciseDataConnectionState dataConnectionState)
            {
                dataState.postValue(dataConnectionState);
            }
        };
    }

    @Override
    protected synchronized void attach() {
        // The super call runs first so that getState() below reflects the registration it just
        // attempted, on the first observer and again for each source that arrives later.
        super.attach();
        // Example: if no source is known yet, LifecycleSignal leaves the state at LISTEN_NONE, so
        // the AND gives 0 and dataActive becomes false.
        helper.setValue(dataActive,
        (getState() & PhoneStateListener.LISTEN_PRECISE_DATA_CONNECTION_STATE) != 0);
    }

    @Override
    protected synchronized void onLastUnobserved() {
        super.onLastUnobserved();
        // This runs after super has unregistered, so dataActive is false whenever no observer
        // remains.
        helper.setValue(dataActive, false);
    }

    @Override
    protected int getFlagMask() { return PhoneStateListener.LISTEN_PRECISE_DATA_CONNECTION_STATE; }
}
