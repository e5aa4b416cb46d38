/*
 * Keeps a PhoneStateListener registered on the current SignalSource while the signal has
 * observers. The first observer starts watching the repository's source live data and attaches to
 * its current value. Each source change detaches from the old source, stores the new one and
 * re-attaches if the signal is still observed. The last observer stops the watch and detaches.
 * Subclasses supply the listener and the flag mask.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.storage.MainThreadPoster;

public abstract class LifecycleSignal extends SignalBinder {
    public static final String TAG = "d";
    private final LiveData<SignalSource> source;
    private final Observer<SignalSource> observer;
    private SignalSource latestValue;
    private PhoneStateListener listener;
    /**
     * Holds the flags last registered successfully; a failed listen call leaves it unchanged.
     */
    private int state;
    protected final MainThreadPoster helper;

    public LifecycleSignal(SignalSourceRepository repository, SignalStore store, MainThreadPoster helper)
    {
        super(store);
        observer = this::onSignalChanged;
        this.helper = helper;
        this.state = PhoneStateListener.LISTEN_NONE;
        this.source = repository.getSources();
    }

    // Registers the listener with the new flags; the state is kept when that is not possible
    private boolean updateState(int newState)
    {
        if (newState == state) { return true; }
        SignalSource signal = latestValue;
        // With no source yet (the live data value can be null), nothing is registered and the
        // caller gets false.
        if (signal == null) { return false; }
        if (!tryApply(signal, newState)) { return false; }
        state = newState;
        return true;
    }

    private boolean tryApply(SignalSource source, int newState)
    {
        try {
            source.listen(listener, newState);
        }
        catch (SecurityException exception) { return false; }
        return true;
    }

    private void onSignalChanged(SignalSource source)
    {
        // Detach runs before latestValue is replaced, so the unregistering listen call reaches the
        // old source.
        if (state != PhoneStateListener.LISTEN_NONE) { detach(); }
        latestValue = source;
        if (hasObservers()) { attach(); }
    }

    protected void attach()
    {
        listener = createListener(latestValue);
        updateState(getFlagMask());
    }

    private void detach()
    {
        updateState(PhoneStateListener.LISTEN_NONE);
        listener = null;
    }

    protected abstract PhoneStateListener createListener(SignalSource newSource);

    @Override
    protected synchronized void onFirstObserved()
    {
        helper.observe(source, ProcessLifecycleOwner.get(), observer);
        latestValue = this.source.getValue();
        attach();
    }

    @Override
    protected synchronized void onLastUnobserved()
    {
        helper.unobserve(source, observer);
        detach();
    }

    protected abstract int getFlagMask();

    protected int getState() { return state; }
}
