/*
 * Exposes the v2 measurement API by forwarding bind, start, stop and unbind to the v1 measurement
 * manager and mapping signal-store cell data into JSON LiveData. The latest Measurement comes from
 * the nested MeasurementLiveData, which reloads it from the v1 manager whenever a local
 * newGsmSignal broadcast arrives. That holder registers its receiver in onFirstObserved and drops
 * it in onLastUnobserved, so broadcast listening follows observers rather than the start and stop
 * calls.
 */
package pl.rendator.sdk.v2.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.storage.ObservedLiveData;
import pl.rendator.rfcore.storage.ObserverCounter;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.v2.IMeasurementManager;

@Singleton
public class MeasurementManager implements IMeasurementManager {
    private final pl.rendator.sdk.v1.IMeasurementManager legacyManager;
    private final MeasurementLiveData measurementHolder;
    private final SignalStore signalStore;

    @Inject
    public MeasurementManager(pl.rendator.sdk.v1.IMeasurementManager legacyManager,
                              MeasurementLiveData measurementHolder,
                              SignalStore signalStore) {
        this.legacyManager = legacyManager;
        this.measurementHolder = measurementHolder;
        this.signalStore = signalStore;
    }

    /**
     * An empty cell list gives an empty array; each cell's own toJson supplies one element, in
     * list order.
     */
    private static JSONArray toJsonArray(List<CellStrategy> cellInfos) {
        JSONArray ret = new JSONArray();
        for (CellStrategy cell : cellInfos) {
            ret.put(cell.toJson());
        }
        return ret;
    }

    /**
     * A null serving cell maps to a null JSONObject, so observers see null rather than an
     * exception.
     */
    private static JSONObject toJson(CellStrategy cell) {
        return cell == null ? null : cell.toJson();
    }

    @Override
    public void bindService(Activity activity) {
        legacyManager.bindService(activity);
    }

    @Override
    public LiveData<JSONArray> getCells() {
        // getValue() here yields the source LiveData; each call returns a new mapped LiveData, and
        // toJsonArray reruns on every source change while that result is observed.
        return Transformations.map(signalStore.neighbourCellInfos.getValue(), MeasurementManager::toJsonArray);
    }

    @Override
    public LiveData<Measurement> getMeasurement() {
        return measurementHolder.getMeasurement();
    }

    @Override
    public LiveData<JSONObject> getRegisteredCell() {
        return Transformations.map(signalStore.servingCellInfo.getValue(), MeasurementManager::toJson);
    }

    @Override
    public void start() {
        // No state is kept here; the v1 manager owns the measurement lifecycle.
        legacyManager.start();
    }

    @Override
    public void stop() {
        legacyManager.stop();
    }

    @Override
    public void unbindService(Activity activity) {
        legacyManager.unbindService(activity);
    }

    /**
     * Pushes the latest measurement to observers whenever a new measurement is broadcasted with
     * {@link LocalBroadcastManager}.
     */
    @Singleton
    public static class MeasurementLiveData extends ObserverCounter {
        private final LocalBroadcastManager broadcastManager;
        private final pl.rendator.sdk.v1.IMeasurementManager legacyManager;
        private final ObservedLiveData<Measurement> measurement;
        /**
         * One instance is kept so the object passed to registerReceiver is the same one
         * unregisterReceiver removes.
         */
        private final BroadcastReceiver receiver;

        @Inject
        public MeasurementLiveData(LocalBroadcastManager broadcastManager,
                                   pl.rendator.sdk.v1.IMeasurementManager legacyManager) {
            this.broadcastManager = broadcastManager;
            this.legacyManager = legacyManager;
            // Holds null until the first postMeasurement is delivered.
            this.measurement = new ObservedLiveData<>(this, null);
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    postMeasurement();
                }
            };
        }

        private Measurement fetchMeasurement() {
            return legacyManager.getLastMeasurement();
        }

        private void registerReceiver() {
            Logs.info(TAG, "Registering for measurement changes");
            IntentFilter filter = new IntentFilter();
            // Only this action triggers a reload; other local broadcasts are ignored.
            filter.addAction("newGsmSignal");
            broadcastManager.registerReceiver(receiver, filter);
        }

        private void postMeasurement() {
            // postValue hands the value to the main thread, so the receiver may call it from any
            // thread; several posts before delivery leave only the last value.
            measurement.postValue(fetchMeasurement());
        }

        @Override
        protected void onFirstObserved() {
            // Registering before the first fetch means a broadcast arriving meanwhile still
            // triggers another post, so the first observer is not left with a stale value.
            registerReceiver();
            postMeasurement();
        }

        @Override
        protected void onLastUnobserved() {
            unregisterReceiver();
        }

        protected void unregisterReceiver() {
            Logs.info(TAG, "Unregistering from measurement changes");
            broadcastManager.unregisterReceiver(receiver);
        }

        public LiveData<Measurement> getMeasurement() {
            return measurement;
        }
    }
}
