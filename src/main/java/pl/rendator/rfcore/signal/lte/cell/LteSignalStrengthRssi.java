/*
 * Adds RSSI to the signal readings. updateSignal and updateSignalCqi both lead to updateRssi,
 * which refreshes the CQI-level and base readings through super before storing rssi. copy,
 * copySignal, copyIdentity, copyEarfcn and clone all return copyRssi, so a duplicate keeps the
 * identity extension, signal readings and rssi together.
 */
package pl.rendator.rfcore.signal.lte.cell;

import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;

public class LteSignalStrengthRssi extends LteCellIdentityExt {

    private int rssi = Integer.MAX_VALUE;

    public LteSignalStrengthRssi(LteSignalStrengthRssi copy) {
        super(copy);
        rssi = copy.rssi;
    }

    public LteSignalStrengthRssi(boolean registered, CellStrategy.CellRole role) {
        super(registered, role);
    }

    @Override
    public LteCellSignal updateSignal(CellSignalStrengthLte signal) {
        return updateRssi(signal);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("rssi", rssi);
    }

    @Override
    public LteSignalStrength updateSignalCqi(CellSignalStrengthLte signal) {
        return updateRssi(signal);
    }

    public LteSignalStrengthRssi updateRssi(CellSignalStrengthLte signal) {
        // Targets LteSignalStrength.updateSignalCqi explicitly; a virtual call would return to
        // updateRssi through the override and recurse.
        super.updateSignalCqi(signal);
        rssi = intOrDefault(signal.getRssi(), rssi);

        return this;
    }

    public LteSignalStrengthRssi copyRssi() {
        return new LteSignalStrengthRssi(this);
    }

    @Override
    public LteCellSignal copy() {
        return copyRssi();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyRssi();
    }

    @Override
    public LteSignalStrength copySignal() {
        return copyRssi();
    }

    @Override
    public LteCellIdentityExt copyIdentity() {
        return copyRssi();
    }

    @Override
    public LteCellSignalEarfcn copyEarfcn() {
        return copyRssi();
    }


}
