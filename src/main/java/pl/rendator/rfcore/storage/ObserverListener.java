/*
 * Callback pair fired when a LiveData gains or loses active observation.
 */
package pl.rendator.rfcore.storage;

import androidx.lifecycle.LiveData;

public interface ObserverListener {
    void onObserved(LiveData<?> data);

    void onUnobserved(LiveData<?> data);
}
