/*
 * MutableLiveData that tells an optional listener when it gains its first active observer and when
 * it loses its last one, after the base class has handled the change. With a null listener it
 * behaves like a plain MutableLiveData.
 */
package pl.rendator.rfcore.storage;

import androidx.lifecycle.MutableLiveData;

public class ObservedLiveData<T> extends MutableLiveData<T> {
    private final ObserverListener listener;

    public ObservedLiveData(ObserverListener listener) {
        this.listener = listener;
    }

    public ObservedLiveData(ObserverListener listener, T value) {
        super(value);

        this.listener = listener;
    }

    @Override
    protected void onActive() {
        super.onActive();

        if (listener != null) {
            listener.onObserved(this);
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        if (listener != null) {
            listener.onUnobserved(this);
        }
    }
}
