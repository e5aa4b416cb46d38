/*
 * Reports a TelephonyManager data-connection state through the shared lookup logic. The four DATA_
 * codes get labels, and any other value, null included, counts as missing and formats as N/A.
 */
package pl.rendator.rfcore.signal.metrics;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class ConnectionState extends LookupMeasurement
{
    public final static SparseArray<String> labels = new SparseArray<String>(4);

    static{
        labels.put(TelephonyManager.DATA_DISCONNECTED, "Disconnected");
        labels.put(TelephonyManager.DATA_CONNECTING, "Connecting");
        labels.put(TelephonyManager.DATA_CONNECTED, "Connected");
        labels.put(TelephonyManager.DATA_SUSPENDED, "Suspended");
    }

    public ConnectionState(String name) {
        super(name, labels);
    }
}
