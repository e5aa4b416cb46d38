/*
 * Labels the five TelephonyManager data-activity codes: none, in, out, in/out and dormant. A raw
 * value outside these codes, or null, makes the measurement missing, so formatValue prints N/A.
 */
package pl.rendator.rfcore.signal.metrics;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class DirectionState extends LookupMeasurement
{
    public final static SparseArray<String> labels = new SparseArray<String>(5);

    static{
        labels.put(TelephonyManager.DATA_ACTIVITY_NONE, "None");
        labels.put(TelephonyManager.DATA_ACTIVITY_IN, "In");
        labels.put(TelephonyManager.DATA_ACTIVITY_OUT, "Out");
        labels.put(TelephonyManager.DATA_ACTIVITY_INOUT, "In/Out");
        labels.put(TelephonyManager.DATA_ACTIVITY_DORMANT, "Dormant");
    }

    public DirectionState(String name) {
        super(name, labels);
    }
}
