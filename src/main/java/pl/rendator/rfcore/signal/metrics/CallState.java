/*
 * Gives the three TelephonyManager call-state codes display labels through the lookup logic. Any
 * other value, null included, counts as missing and formats as N/A.
 */
package pl.rendator.rfcore.signal.metrics;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class CallState extends LookupMeasurement
{
    public final static SparseArray<String> labels = new SparseArray<String>(3);

    static{
        labels.put(TelephonyManager.CALL_STATE_IDLE, "Idle");
        labels.put(TelephonyManager.CALL_STATE_OFFHOOK, "Off-hook");
        labels.put(TelephonyManager.CALL_STATE_RINGING, "Ringing");
    }

    public CallState(String name) {
        super(name, labels);
    }
}
