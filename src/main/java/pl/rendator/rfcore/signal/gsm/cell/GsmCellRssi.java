/*
 * Adds the RSSI from CellSignalStrengthGsm on top of GsmCellBitError. All three inherited signal
 * entry points forward to updateRssi, so a signal update on this type fills, in order, asuLevel
 * and dbm, then the timing advance, then the bit error rate, and finally the rssi. Identity
 * updates come unchanged from GsmCellOperator. Each inherited copy method is overridden to return
 * a GsmCellRssi, which keeps the subtype and every field when a copy is made through a parent
 * type.
 */
package pl.rendator.rfcore.signal.gsm.cell;

import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy.CellRole;

public class GsmCellRssi extends GsmCellBitError {

    private int rssi;

    public GsmCellRssi(GsmCellRssi gsmCell) {
        super(gsmCell);
        rssi = gsmCell.rssi;
    }

    public GsmCellRssi(boolean registered, CellRole role) {
        super(registered, role);
        rssi = Integer.MAX_VALUE;
    }

    @Override
    public GsmCell updateFromSignal(CellSignalStrengthGsm cellSignalStrengthGsm) {
        return updateRssi(cellSignalStrengthGsm);
    }

    @Override
    protected void writeJson(JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
        jsonObject.put("rssi", rssi);
    }

    @Override
    public GsmCellTimingAdvance updateTimingAdvance(CellSignalStrengthGsm cellSignalStrengthGsm) {
        return updateRssi(cellSignalStrengthGsm);
    }

    @Override
    public GsmCellBitError updateBitErrorRate(CellSignalStrengthGsm cellSignalStrengthGsm) {
        return updateRssi(cellSignalStrengthGsm);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyRssiCell();
    }

    public GsmCellRssi updateRssi(CellSignalStrengthGsm cellSignalStrengthGsm) {
        // Goes to GsmCellBitError's implementation, which fills the lower levels; the override in
        // this class would call back into updateRssi without end.
        super.updateBitErrorRate(cellSignalStrengthGsm);
        rssi = intOrDefault(cellSignalStrengthGsm.getRssi(), rssi);
        return this;
    }

    @Override
    public GsmCell copy() {
        return copyRssiCell();
    }

    @Override
    public GsmCellArfcn copyArfcnCell() {
        return copyRssiCell();
    }

    @Override
    public GsmCellTimingAdvance copyTimingAdvanceCell() {
        return copyRssiCell();
    }

    @Override
    public GsmCellOperator copyOperatorCell() {
        return copyRssiCell();
    }

    @Override
    public GsmCellBitError copyBitErrorCell() {
        return copyRssiCell();
    }

    public GsmCellRssi copyRssiCell() {
        return new GsmCellRssi(this);
    }
}
