/*
 * Adapts core signal and service components to the public measurement API. bindService and
 * unbindService attach or detach an activity overlay on the event router and start or unbind the
 * background service, while start and stop enable or flush it. getLastMeasurement copies the
 * latest signal report into an SDK Measurement, converting core enums to SDK enums and null
 * timestamps to epoch zero. The configChanging flag carries state from unbindService to the next
 * bind, so an activity recreated for a configuration change neither unbinds nor restarts the
 * service.
 */
package pl.rendator.sdk.v1.factory;

import android.app.Activity;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.ViewEventRouter;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.overlay.OverlayFactory;
import pl.rendator.rfcore.service.GsmServiceConnector;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.signal.LocationSnapshot;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.connection.ConnectionType2;
import pl.rendator.rfcore.signal.cell.CellRecord;
import pl.rendator.rfcore.signal.metrics.RawMeasurement;
import pl.rendator.sdk.ConnectionType;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.NetworkType;
import pl.rendator.sdk.v1.IMeasurementManager;

@Singleton
public class MeasurementManager implements IMeasurementManager {
    private final GsmServiceConnector service;
    private final RemoteConfig core;
    private final ViewEventRouter binder;
    private final OverlayFactory activityTracker;
    private final CellSignalReporter signalSnapshots;
    /**
     * Set only by unbindService with a non-null activity; bindService reads it but leaves it
     * unchanged, so it stays true until a later unbind from an activity that is not changing
     * configurations.
     */
    private boolean configChanging;

    @Inject
    public MeasurementManager(GsmServiceConnector service, RemoteConfig core,
                              ViewEventRouter binder, OverlayFactory activityTracker,
                              CellSignalReporter signalSnapshots)
    {
        this.service = service;
        this.core = core;
        this.binder = binder;
        this.activityTracker = activityTracker;
        this.signalSnapshots = signalSnapshots;

        configChanging = false;
    }

    /**
     * Maps the core network type to the SDK enum by name; a null measurement, a null raw value or
     * any constant not listed here gives UNKNOWN.
     */
    private NetworkType toNetworkType(RawMeasurement<NetworkType2> networkType) {
        if (networkType == null || networkType.getRawValue() == null) {
            return NetworkType.UNKNOWN;
        }

        switch (networkType.getRawValue()) {
            case GPRS: return NetworkType.GPRS;
            case EDGE: return NetworkType.EDGE;
            case UMTS: return NetworkType.UMTS;
            case CDMA: return NetworkType.CDMA;
            case EVDO_0: return NetworkType.EVDO_0;
            case EVDO_A: return NetworkType.EVDO_A;
            case ONE_X_RTT: return NetworkType.ONE_X_RTT;
            case HSDPA: return NetworkType.HSDPA;
            case HSUPA: return NetworkType.HSUPA;
            case HSPA: return NetworkType.HSPA;
            case IDEN: return NetworkType.IDEN;
            case EVDO_B: return NetworkType.EVDO_B;
            case LTE: return NetworkType.LTE;
            case EHRPD: return NetworkType.EHRPD;
            case HSPAP: return NetworkType.HSPAP;
            case GSM: return NetworkType.GSM;
            case SCDMA: return NetworkType.SCDMA;
            case IWLAN: return NetworkType.IWLAN;
            case LTE_CA: return NetworkType.LTE_CA;
            case NR: return NetworkType.NR;
            case WCDMA: return NetworkType.WCDMA;
            case NR_NSA: return NetworkType.NR_NSA;
            default: return NetworkType.UNKNOWN;
        }
    }

    /**
     * Same name-by-name mapping for connection type, with the same fallback to UNKNOWN.
     */
    private ConnectionType toConnectionType(RawMeasurement<ConnectionType2> connectionType) {
        if (connectionType == null || connectionType.getRawValue() == null) {
            return ConnectionType.UNKNOWN;
        }

        switch (connectionType.getRawValue()) {
            case MOBILE: return ConnectionType.MOBILE;
            case WIFI: return ConnectionType.WIFI;
            case MOBILE_MMS: return ConnectionType.MOBILE_MMS;
            case MOBILE_SUPL: return ConnectionType.MOBILE_SUPL;
            case MOBILE_DUN: return ConnectionType.MOBILE_DUN;
            case MOBILE_HIPRI: return ConnectionType.MOBILE_HIPRI;
            case WIMAX: return ConnectionType.WIMAX;
            case BLUETOOTH: return ConnectionType.BLUETOOTH;
            case DUMMY: return ConnectionType.DUMMY;
            case ETHERNET: return ConnectionType.ETHERNET;
            case MOBILE_FOTA: return ConnectionType.MOBILE_FOTA;
            case MOBILE_IMS: return ConnectionType.MOBILE_IMS;
            case MOBILE_CBS: return ConnectionType.MOBILE_CBS;
            case WIFI_P2P: return ConnectionType.WIFI_P2P;
            default: return ConnectionType.UNKNOWN;
        }
    }

    /**
     * A null timestamp becomes epoch zero, giving new Date(0L) instead of a NullPointerException
     * from unboxing; 1500L gives a Date 1.5 seconds after the epoch.
     */
    protected Date toDate(Long timestamp) {
        return new Date(timestamp == null ? 0L : timestamp);
    }

    @Override
    public void bindService(Activity act) {
        // A null activity skips overlay registration but can still start the service below.
        if (act != null) {
            binder.addReceiver(activityTracker.createActivityOverlay(act));
        }

        // Skipped when the previous unbindService saw a configuration change, since the service
        // was left bound across it.
        if (!configChanging) {
            service.startIfEnabled(true);
        }
    }

    @Override
    public Measurement getLastMeasurement() {
        Measurement.MeasurementBuilder dst = new Measurement.MeasurementBuilder();

        // Until the SDK context is ready, an empty Measurement from a fresh builder is returned
        // without reading the reporter.
        if (!Util.instance.getRemoteConfig().getState().isContextReady()) {
            return dst.createMeasurement();
        }

        SignalReport src = signalSnapshots.getUploader();
        if (src == null) { return dst.createMeasurement(); }

        dst.setDate(toDate(src.getAcquiredAt()));

        LocationSnapshot loc = src.getLocation();
        dst.setPosDate(toDate(loc.getFixTime().getRawValue()))
                .setPosAccuracy(loc.getAccuracy().getRawValue())
                .setPosLatitude(loc.getLatitude().getRawValue())
                .setPosLongitude(loc.getLongitude().getRawValue());

        SignalState sig = src.getNetwork();
        // Operator and operator code come from the same measurement, through its getValue and
        // getRawValue respectively.
        dst.setIsRoaming(sig.isRoaming().getRawValue())
                .setNetworkType(toNetworkType(sig.getNetworkType()))
                .setOperator(sig.getNetworkOperator().getValue())
                .setOperatorCode(sig.getNetworkOperator().getRawValue())
                .setConnectionType(toConnectionType(sig.getConnectionType()))
                .setWifiSsid(sig.getSsid().getValue());

        // Only the best signal value from the signal section is exported as strength.
        dst.setStrength(src.getSignal().getBestSignal().getValue());

        CellRecord cell = src.getCell();
        dst.setLac(cell.getLac().getRawValue())
                .setCid(cell.getCid().getRawValue())
                .setArfcn(cell.getArfcn().getRawValue())
                .setPci(cell.getPci().getRawValue());

        return dst.createMeasurement();
    }

    @Override
    public void start() {
        service.enable();
    }

    @Override
    public void stop() {
        service.flush();
    }

    @Override
    public void unbindService(Activity act) {
        if (act != null) {
            // Removal passes a newly created overlay for the activity, not the instance added in
            // bindService.
            binder.removeReceiver(activityTracker.createActivityOverlay(act));
            // Recorded before the unbind check so a rotation keeps the service bound and the
            // matching bindService skips restarting it.
            configChanging = act.isChangingConfigurations();
        }

        // With a null activity, the flag left by the last non-null unbind decides.
        if (!configChanging) {
            service.unbind();
        }

    }
}
