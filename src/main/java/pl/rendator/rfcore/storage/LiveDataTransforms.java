/*
 * Provides map, switchMap, logged and distinctUntilChanged, each returning a new MediatorLiveData
 * fed by the given source. map and switchMap also push the source's current value through at once,
 * so the result has a value without waiting for the next change. Only map goes through the
 * MainThreadPoster; the others call addSource on the calling thread.
 */
package pl.rendator.rfcore.storage;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import javax.inject.Inject;

import pl.rendator.rfcore.logging.Logs;

/**
 * LiveData transforms built on MediatorLiveData
 * map binds its source on the main thread
 */
public class LiveDataTransforms {
    private final MainThreadPoster dispatcher;

    @Inject
    public LiveDataTransforms(MainThreadPoster dispatcher) {
        this.dispatcher = dispatcher;
    }

    public <X,Y> LiveData<Y> map(final LiveData<X> source, Function<X, Y> func) {
        final MediatorLiveData<Y> result = new MediatorLiveData<>();

        // Off the main thread the binding is posted, so the returned result may stay unbound, with
        // no value, for a while after map returns.
        dispatcher.runOnMain(() -> bindSource(result, func, source));

        return result;
    }

    /**
     * Follows the LiveData returned by func for each source value, see {@link SwitchMapObserver}
     */
    public <X, Y> LiveData<Y> switchMap(final LiveData<X> source, final Function<X, LiveData<? extends Y>> func) {
        final MediatorLiveData<Y> result = new MediatorLiveData<>();
        final SwitchMapObserver<X, Y> observer = new SwitchMapObserver<>(func, result);

        result.addSource(source, observer);
        // Picks the first inner LiveData for the current source value, even when that value is
        // null.
        observer.onChanged(source.getValue());

        return result;
    }

    public <X> LiveData<X> logged(final String tag, final String name, LiveData<X> data) {
        final MediatorLiveData<X> result = new MediatorLiveData<X>() {
            @Override
            public X getValue() {
                X value = super.getValue();
                // Every read of the value is logged, not only changes.
                Logs.info(tag, name + " get " + (value == null ? "null" : value.toString()));

                return value;
            }
        };

        final Observer<X> observer = value -> {
            Logs.info(tag, name + " event " + (value == null ? "null" : value.toString()));
            // Source events are delivered on the main thread, where setValue has to run.
            result.setValue(value);
        };

        result.addSource(data, observer);

        return result;
    }

    public <X> LiveData<X> distinctUntilChanged(LiveData<X> data) {
        final MediatorLiveData<X> result = new MediatorLiveData<>();
        result.addSource(data, new Observer<X>() {
            /**
             * Detects difference between previous and new values
             * @return true if values are different and false otherwise
             */
            private boolean isDifferent(X oldValue, X newValue) {
                if (oldValue == null) {
                    // a null old value differs only from a non-null new one
                    return newValue != null;
                }
                return !oldValue.equals(newValue);
            }

            @Override
            public void onChanged(X x) {
                // Compares with the value the result already holds, so a first null from the
                // source is dropped. A run such as 1, 1, 2 yields 1 and then 2.
                if (isDifferent(result.getValue(), x)) {
                    result.setValue(x);
                }
            }
        });

        return result;
    }

    private static <X, Y> void applyMapping(MediatorLiveData<Y> result, Function<X, Y> func, X value) {
        Y apply = func.apply(value);
        result.setValue(apply);
    }

    private static <X, Y> void bindSource(MediatorLiveData<Y> result, Function<X, Y> func, LiveData<X> source) {
        final Observer<X> observer = value ->
                applyMapping(result, func, value);

        result.addSource(source, observer);
        // Passes the current value, null included, through func straight away, so func has to
        // accept null.
        observer.onChanged(source.getValue());
    }

    private static class SwitchMapObserver<X, Y> implements Observer<X> {
        private final Function<X, LiveData<? extends Y>> mapper;
        private final MediatorLiveData<Y> result;
        /**
         * The inner LiveData currently forwarded to the result; null means none.
         */
        LiveData<? extends Y> currentSource;

        public SwitchMapObserver(
                Function<X, LiveData<? extends Y>> mapper,
                MediatorLiveData<Y> result
        ) {
            this.mapper = mapper;
            this.result = result;
        }

        private void setResult(Object value) {
            // Unchecked cast: inner values are typed as a subtype of Y and are stored as Y.
            result.setValue((Y) value);
        }

        /**
         * X value has been changed.
         *
         * @param value The new value
         */
        @Override
        public void onChanged(X value) {
            LiveData<? extends Y> newLiveData = mapper.apply(value);

            // If func returns the same LiveData instance, the existing binding stays and nothing
            // is added again.
            if (currentSource == newLiveData) return;
            if (currentSource != null) {
                // Unplugged before switching so values from the old inner LiveData no longer reach
                // the result.
                result.removeSource(currentSource);
            }
            currentSource = newLiveData;
            // When func returns null, the result is left unbound and keeps its last value.
            if (currentSource != null) {
                result.addSource(currentSource, this::setResult);
            }
        }
    }
}
