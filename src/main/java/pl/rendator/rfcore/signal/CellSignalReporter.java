/*
 * Builds one shared SignalReport in place and manages a telephony listener for it. The constructor
 * follows the repository's current SignalSource and copies the store's cell list and serving cell
 * into the report's CellRecord. Callers push location, power, traffic, signal and network sections
 * through the record methods, and each of those also restamps the acquisition time. startListening
 * registers a caller's PhoneStateListener on the current source and stopListening removes it. A
 * source change unregisters the listener and does not register it again, so callers must call
 * startListening after a switch.
 */
package pl.rendator.rfcore.signal;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;

import pl.rendator.rfcore.location.LocationSnapshot;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.cell.CellRecord;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.storage.MainThreadPoster;

/** Collects cell, signal, network, location and traffic data into a SignalReport. */
@Singleton
public class CellSignalReporter {


    public static final String TAG = "u";

    /**
     * The only report this class writes: it is created empty once and mutated in place by every
     * record and publish method, so getUploader hands out the live object rather than a snapshot.
     */
    private final SignalReport uploader;
    private final SignalStore signalStore;

    /**
     * Volatile because the main-thread observer replaces it while updateWifi reads it on a worker
     * thread; it is null when there is no telephony service.
     */
    private volatile SignalSource telephonyProxy;
    private PhoneStateListener phoneStateListener;
    private boolean listening;

    @Inject
    public CellSignalReporter(SignalStore signalStore, SignalSourceRepository source1, MainThreadPoster mainThreadPoster) {
        this.signalStore = signalStore;
        this.uploader = SignalReport.empty();

        LiveData<SignalSource> sourceLiveData = source1.getSources();
        // Seeds the source from the LiveData's current value, so updateWifi and startListening
        // have a source before the first observer callback.
        telephonyProxy = sourceLiveData.getValue();
        mainThreadPoster.observe(sourceLiveData, ProcessLifecycleOwner.get(), t -> switchTelephony(t));

        // observe data from SignalStore
        mainThreadPoster.observe(signalStore.cellInfos.getValue(), ProcessLifecycleOwner.get(), t-> sendCells(t));

        // Deferred to the main thread because LiveData.observe must be called there.
        mainThreadPoster.runOnMain(()-> observeCells(signalStore));

        listening = false;
    }

    /**
     * Replaces the record's whole cell array with one JSON entry per strategy, in list order. A
     * null list leaves the previous array untouched, and an empty list stores an empty array.
     */
    private void sendCells(List<CellStrategy> cellList) {
        if (cellList == null)
            return;
        JSONArray cells = new JSONArray();
        for (CellStrategy cell : cellList)
            cells.put(cell.toJson());
        uploader.getCell().setCells(cells);
    }

    private void observeCells(@NonNull SignalStore signalStore) {
        signalStore.servingCellInfo.getValue().observe(ProcessLifecycleOwner.get(), t-> publishCell(t));
        // Publishes the current serving cell at once instead of waiting for the observer's first
        // delivery; publishCell ignores null, so an empty store changes nothing.
        publishCell(signalStore.servingCellInfo.getValue().getValue());
    }

    /**
     * Overwrites the shared CellRecord's fields from the given strategy. The two flags are
     * complementary: a CDMA network gives isGsm false and isCdma true, and every other type gives
     * the reverse.
     */
    private void publishCell(CellStrategy cellStrategy) {
        if (cellStrategy == null) return;
        CellRecord cR = uploader.getCell();
        cR.getIsGsm().setRawValue(cellStrategy.getNetworkType() != CellStrategy.NetworkType2.CDMA);
        cR.getLac().setRawValue(cellStrategy.getCellId());

        Long time = cellStrategy.getTimeOffset();
        cR.getCid().setRawValue(time);

        cR.getPci().setRawValue(cellStrategy.getPci());
        cR.getArfcn().setRawValue(cellStrategy.getBandwidth());
        cR.getBsic().setRawValue(cellStrategy.getBitErrorRate());
        cR.getPsc().setRawValue(cellStrategy.getRssi());
        cR.getBandwidth().setRawValue(cellStrategy.getSnr());
        cR.getIsCdma().setRawValue(cellStrategy.getNetworkType() == CellStrategy.NetworkType2.CDMA);
    }

    /**
     * Unregisters before replacing the source, because stopListening calls listen on whatever
     * telephonyProxy holds; swapping first would leave the listener registered on the old source.
     */
    private void switchTelephony(SignalSource sourceTelephony) {
        stopListening();
        telephonyProxy = sourceTelephony;
    }

    public SignalReport getUploader() {
        return uploader;
    }

    /**
     * Causes the signal reporter to begin measurements with the given listener. Call
     * stopListening() to unregister it.
     */
    public synchronized void startListening(@NonNull PhoneStateListener phoneStateListener) {
        if (listening) {
            stopListening();
        }
        listening = true;

        // Records a network state straight away with no Wi-Fi info, so the report has a network
        // section before any callback fires.
        refreshWifi();
        this.phoneStateListener = phoneStateListener;
        // there is no signal source without telephony service
        if (telephonyProxy != null) {
            // Without a source the listener is only stored and listening stays true;
            // switchTelephony never registers it later.
            telephonyProxy.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION |
                    PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
                    PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
                    PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    /**
     * Each record method replaces one report section and restamps acquiredAt with the wall clock,
     * so the timestamp marks the latest update of any section.
     */
    public void recordMeasurement(LocationSnapshot locationState) {
        uploader.setLocation(locationState);
        uploader.setAcquiredAt(System.currentTimeMillis());
    }

    public void recordSample(PowerInteractiveState powerState) {
        uploader.setSystem(powerState);
        uploader.setAcquiredAt(System.currentTimeMillis());
    }

    public void recordReading(DataTrafficStats stats) {
        uploader.setTraffic(stats);
        uploader.setAcquiredAt(System.currentTimeMillis());
    }

    public void recordSnapshot(SignalStrengthSnapshot signal) {
        uploader.setSignal(signal);
        uploader.setAcquiredAt(System.currentTimeMillis());
    }

    public void recordEvent(SignalState state) {
        uploader.setNetwork(state);
        uploader.setAcquiredAt(System.currentTimeMillis());
    }

    private boolean refreshWifi() {
        return updateWifi(null);
    }

    @WorkerThread
    public boolean updateWifi(WifiManager wifiManager) {
        // Reads the volatile field once, so a concurrent source switch cannot change it
        // mid-capture.
        SignalSource source = telephonyProxy;
        if (source == null) {
            return false;
        } else {
            try {
                WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
                // record network data
                SignalState state = SignalState.capture(signalStore, source, info);
                recordEvent(state);
                return true;
            } catch (SecurityException s) {
                Logs.info(TAG, "Security exception");
                recordEvent(SignalState.empty());
                return false;
            }
        }
    }

    /**
     * The null checks skip the unregister call when nothing is registered, so repeated calls only
     * clear the flag.
     */
    public synchronized void stopListening() {
        listening = false;
        if (telephonyProxy != null && phoneStateListener != null) {
            telephonyProxy.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = null;
    }


}
