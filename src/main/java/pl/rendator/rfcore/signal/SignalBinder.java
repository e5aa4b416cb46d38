package pl.rendator.rfcore.signal;

import pl.rendator.rfcore.storage.ObservedLiveData;
import pl.rendator.rfcore.storage.ObserverCounter;

/**
 * Base for binders whose live data comes from a SignalStore; it is an ObserverCounter, so
 * subclasses can react to observer counts.
 */
public abstract class SignalBinder extends ObserverCounter {
    public static final String TAG = "c";
    private final SignalStore store;

    public SignalBinder(SignalStore store)
    {
        this.store = store;
    }

    protected <T> ObservedLiveData<T> observe(SignalStore.Signal<T> signal)
    {
        // The returned live data is bound to the store, which updates it for the given signal
        ObservedLiveData<T> bind = new ObservedLiveData<>(this, null);
        // The same object is both bound to the store and returned, so callers see exactly what the
        // store writes for this signal.
        store.bind(signal, bind);
        return bind;
    }
}
