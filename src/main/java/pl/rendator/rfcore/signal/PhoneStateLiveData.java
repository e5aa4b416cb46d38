/*
 * Live data that registers a listener built by the subclass on one fixed SignalSource while it has
 * active observers, and unregisters it when they leave. A SecurityException from listen is
 * swallowed, which leaves no registration.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;

import androidx.lifecycle.MutableLiveData;

import pl.rendator.rfcore.signal.telephony.SignalSource;

public abstract class PhoneStateLiveData<T> extends MutableLiveData<T> {
    private final SignalSource signal;
    private PhoneStateListener listener;
    private int flags;

    public PhoneStateLiveData(SignalSource signal)
    {
        this.signal = signal;
    }

    private boolean applySignal(SignalSource signal, PhoneStateListener listener, int flags)
    {
        try {
            signal.listen(listener, flags);
        }
        catch (SecurityException exception) { return false; }
        return true;
    }

    protected abstract PhoneStateListener createListener();
    protected abstract int getFlagMask();
    public SignalSource getSignal() { return signal; }

    @Override
    protected void onActive()
    {
        this.listener = createListener();
        flags = getFlagMask();
        applySignal(signal, listener, flags);
    }

    @Override
    protected void onInactive()
    {
        // The same listener instance registered in onActive must be passed with LISTEN_NONE so
        // that the unregistration matches it.
        applySignal(signal, listener, PhoneStateListener.LISTEN_NONE);
        listener = null;
        flags = PhoneStateListener.LISTEN_NONE;
    }
}
