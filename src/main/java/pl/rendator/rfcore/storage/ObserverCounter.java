/*
 * Counts how many LiveData reporting to it are currently observed. It calls onFirstObserved on the
 * change from none to one, and onLastUnobserved on the change back to none.
 */
package pl.rendator.rfcore.storage;

import androidx.lifecycle.LiveData;

public abstract class ObserverCounter implements ObserverListener {
    public static final String TAG = "a";

    private int observerCount = 0;

    @Override
    public synchronized void onObserved(LiveData<?> data) {
        observerCount++;
        if (observerCount == 1) {
            onFirstObserved();
        }
    }

    protected abstract void onFirstObserved();

    protected boolean hasObservers() {
        return observerCount > 0;
    }

    @Override
    public synchronized void onUnobserved(LiveData<?> data) {
        // Calls must pair with onObserved: an extra one drops the count below zero, and the hooks
        // then fire out of step.
        observerCount--;
        if (observerCount == 0) {
            onLastUnobserved();
        }
    }

    protected abstract void onLastUnobserved();
}
