/*
 * Adds the timing advance to GsmCellArfcn, taken from CellSignalStrengthGsm. updateFromSignal
 * forwards to updateTimingAdvance, which first fills asuLevel and dbm through GsmCell and then
 * reads the timing advance. Each copy method returns a GsmCellTimingAdvance, so any copy keeps
 * this subtype and its extra field.
 */
package pl.rendator.rfcore.signal.gsm.cell;

import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy.CellRole;

public class GsmCellTimingAdvance extends GsmCellArfcn {

    private int timingAdvance;

    public GsmCellTimingAdvance(GsmCellTimingAdvance gsmCell) {
        super(gsmCell);
        timingAdvance = gsmCell.timingAdvance;
    }

    public GsmCellTimingAdvance(boolean registered, CellRole role) {
        super(registered, role);
        timingAdvance = Integer.MAX_VALUE;
    }

    @Override
    public GsmCell updateFromSignal(CellSignalStrengthGsm cellSignalStrengthGsm) {
        return updateTimingAdvance(cellSignalStrengthGsm);
    }

    @Override
    protected void writeJson(JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
        jsonObject.put("timingAdvance", timingAdvance);
    }

    public GsmCellTimingAdvance updateTimingAdvance(CellSignalStrengthGsm cellSignalStrengthGsm) {
        // Must use super: GsmCellArfcn keeps GsmCell's updateFromSignal, while the override in
        // this class would loop back into this method.
        super.updateFromSignal(cellSignalStrengthGsm);
        timingAdvance =  intOrDefault(cellSignalStrengthGsm.getTimingAdvance(), timingAdvance);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyTimingAdvanceCell();
    }

    @Override
    public GsmCell copy() {
        return copyTimingAdvanceCell();
    }

    @Override
    public GsmCellArfcn copyArfcnCell() {
        return copyTimingAdvanceCell();
    }

    public GsmCellTimingAdvance copyTimingAdvanceCell() {
        return new GsmCellTimingAdvance(this);
    }
}
