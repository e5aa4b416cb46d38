/*
 * Holds a one-time snapshot of telephony, SIM, connection and Wi-Fi details as named measurement
 * objects, and renders them as multi-line text. capture fills most measurements from two inputs:
 * direct queries on a wrapped SignalSource, and the current values of the LiveData held by the
 * SignalStore. empty returns an object with no capture step. Callers read the snapshot through
 * getters that return the measurement objects themselves.
 */
package pl.rendator.rfcore.signal;

import android.net.wifi.WifiInfo;

import pl.rendator.rfcore.signal.metrics.CallState;
import pl.rendator.rfcore.signal.metrics.ConnectionState;
import pl.rendator.rfcore.signal.metrics.DefaultedMeasurement;
import pl.rendator.rfcore.signal.metrics.DirectionState;
import pl.rendator.rfcore.signal.metrics.InternedText;
import pl.rendator.rfcore.signal.metrics.RawMeasurement;
import pl.rendator.rfcore.signal.metrics.TextMeasurement;
import pl.rendator.rfcore.signal.connection.ConnectionType2;
import pl.rendator.rfcore.signal.telephony.SafeSignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSource;

public class SignalState {
    public static final String TAG = "l";

    private final TextMeasurement subscriberId = new TextMeasurement("Subscriber Id");
    private final RawMeasurement<String> deviceId = new RawMeasurement<>("Device Id");
    private final RawMeasurement<String> deviceSoftwareVersion = new RawMeasurement<>("Device Software Version");
    private final RawMeasurement<String> networkCountryIso = new RawMeasurement<>("Network Country Iso");
    private final InternedText networkOperator = new InternedText("Network Operator");
    /**
     * Network type uses the DefaultedMeasurement variant with UNKNOWN supplied, as do connection
     * state, connection type and service state below.
     */
    private final RawMeasurement<NetworkType2> networkType = new DefaultedMeasurement<>("Network Type", null, NetworkType2.UNKNOWN);
    private final RawMeasurement<Boolean> roaming = new RawMeasurement<>("Is Roaming");
    private final RawMeasurement<String> simCountryIso = new RawMeasurement<>("Sim Country Iso");
    private final InternedText simOperator = new InternedText("Sim Operator");
    private final RawMeasurement<String> line1Number = new RawMeasurement<>("Line 1 Number");
    private final CallState callState = new CallState("Call State");
    private final DirectionState dataActivity = new DirectionState("Data Activity");
    private final ConnectionState dataState = new ConnectionState("Data State");
    /**
     * This is fully qualified because metrics.ConnectionState is already imported for dataState.
     * This field holds the connection package's enum.
     */
    private final RawMeasurement<pl.rendator.rfcore.signal.connection.ConnectionState> connectionState = new DefaultedMeasurement<>("Connection State", null, pl.rendator.rfcore.signal.connection.ConnectionState.UNKNOWN);
    private final RawMeasurement<ConnectionType2> connectionType = new DefaultedMeasurement<>("Connection Type", null, ConnectionType2.UNKNOWN);
    /**
     * capture sets this only when the connection type is WIFI and a WifiInfo was given.
     */
    private final DefaultedMeasurement<String> ssid = new DefaultedMeasurement<>("Ssid", "", "");
    private final RawMeasurement<ServiceState2> serviceState = new DefaultedMeasurement<>("Service State", null, ServiceState2.UNKNOWN);
    private final RawMeasurement<String> apn = new RawMeasurement<>("Apn");

    /**
     * Each signalStore holder read here must already hold a LiveData, because the result of its
     * getValue() is dereferenced at once. The inner value may still be null.
     */
    public static SignalState capture(SignalStore signalStore, SignalSource signalSource, WifiInfo wifiStateInfo) {
        // All SignalSource reads below go through the SafeSignalSource wrapper rather than the raw
        // source.
        SignalSource signalSource2 = new SafeSignalSource(signalSource);
        SignalState signalState = new SignalState();
        signalState.deviceSoftwareVersion.setRawValue(signalSource2.getSoftwareVersion());
        signalState.networkCountryIso.setRawValue(signalSource2.getNetworkCountryIso());
        signalState.networkOperator.remember(signalSource2.getNetworkOperator(), signalSource2.getNetworkOperatorName());
        // Network type comes from the merged stream that NetworkTypeProvider binds into
        // locationState, not from the SignalSource.
        signalState.networkType.setRawValue(signalStore.locationState.getValue().getValue());
        signalState.roaming.setRawValue(signalSource2.isRoaming());
        // A null SIM info leaves both SIM measurements untouched.
        CellInfoSource.OperatorInfo simInfo = signalStore.simInfo.getValue().getValue();
        if (simInfo != null) {
            signalState.simCountryIso.setRawValue(simInfo.countryCode);
            signalState.simOperator.remember(simInfo.operatorCode, simInfo.operatorName);
        }
        signalState.callState.setRawValue(signalSource2.getCallState());
        signalState.dataActivity.setRawValue(signalSource2.getDataActivity());
        signalState.dataState.setRawValue(signalSource2.getDataState());
        signalState.connectionState.setRawValue(signalStore.locationInfo.getValue().getValue());
        // Kept in a local variable because it also decides whether the SSID is read below.
        ConnectionType2 connectionType = signalStore.deviceInfo.getValue().getValue();
        signalState.connectionType.setRawValue(connectionType);
        // The SSID is read only on Wi-Fi. For any other connection type, or a null WifiInfo, ssid
        // keeps the value it was constructed with.
        if (wifiStateInfo != null && connectionType == ConnectionType2.WIFI) {
            signalState.ssid.setRawValue(wifiStateInfo.getSSID());
        }
        signalState.serviceState.setRawValue(signalStore.serviceState.getValue().getValue());
        signalState.apn.setRawValue(signalStore.connectionExtraInfo.getValue().getValue());
        return signalState;
    }

    /**
     * A fresh instance with no capture step, so no measurement receives a raw value.
     */
    public static SignalState empty() {
        return new SignalState();
    }

    public TextMeasurement getSubscriberId() {
        return subscriberId;
    }

    public RawMeasurement<String> getDeviceId() {
        return deviceId;
    }

    public RawMeasurement<String> getNetworkCountryIso() {
        return networkCountryIso;
    }

    public InternedText getNetworkOperator() {
        return networkOperator;
    }

    public RawMeasurement<NetworkType2> getNetworkType() {
        return networkType;
    }

    public RawMeasurement<Boolean> isRoaming() {
        return roaming;
    }

    /**
     * The field is a CallState, returned as its RawMeasurement<Integer> supertype. The
     * dataActivity and dataState getters below follow the same pattern.
     */
    public RawMeasurement<Integer> getCallState() {
        return callState;
    }

    public RawMeasurement<Integer> getDataActivity() {
        return dataActivity;
    }

    public RawMeasurement<Integer> getDataState() {
        return dataState;
    }

    public RawMeasurement<pl.rendator.rfcore.signal.connection.ConnectionState> getConnectionState() {
        return connectionState;
    }

    public RawMeasurement<ConnectionType2> getConnectionType() {
        return connectionType;
    }

    public RawMeasurement<String> getSsid() {
        return ssid;
    }

    public RawMeasurement<ServiceState2> getServiceState() {
        return serviceState;
    }

    @Override
    public String toString() {
        // Starting with a String literal makes + a String concatenation from the first operand.
        // Each measurement contributes its own toString, and the five groups are separated by
        // newlines.
        String str = "" + networkCountryIso + networkOperator + networkType + roaming;
        str += "\n";
        str = str + subscriberId + deviceId + deviceSoftwareVersion + "\n";
        str = str + simCountryIso + simOperator + line1Number + "\n";

        return str + callState + dataActivity + dataState + "\n" + serviceState + connectionState + connectionType + ssid + apn;
    }
}
