/*
 * Adds the bit error rate from CellSignalStrengthGsm on top of GsmCellOperator. updateFromSignal
 * and updateTimingAdvance both forward to updateBitErrorRate, which first runs
 * GsmCellTimingAdvance's updateTimingAdvance (which itself starts with GsmCell's asuLevel and dbm)
 * and then reads the bit error rate. Every copy method of the ancestors is overridden to return a
 * GsmCellBitError, so copying through any parent type keeps the subtype.
 */
package pl.rendator.rfcore.signal.gsm.cell;

import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy.CellRole;

public class GsmCellBitError extends GsmCellOperator {

    private int bitErrorRate;

    public GsmCellBitError(GsmCellBitError gsmCell) {
        super(gsmCell);
        bitErrorRate = gsmCell.bitErrorRate;
    }

    public GsmCellBitError(boolean registered, CellRole role) {
        super(registered, role);
        bitErrorRate = Integer.MAX_VALUE;
    }

    @Override
    public GsmCell updateFromSignal(CellSignalStrengthGsm cellSignalStrengthGsm) {
        return updateBitErrorRate(cellSignalStrengthGsm);
    }

    @Override
    protected void writeJson(JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
        jsonObject.put("bitErrorRate", bitErrorRate);
    }

    @Override
    public GsmCellTimingAdvance updateTimingAdvance(CellSignalStrengthGsm cellSignalStrengthGsm) {
        return updateBitErrorRate(cellSignalStrengthGsm);
    }

    public GsmCellBitError updateBitErrorRate(CellSignalStrengthGsm cellSignalStrengthGsm) {
        // GsmCellOperator does not override updateTimingAdvance, so super reaches
        // GsmCellTimingAdvance's version here; the override in this class would route straight
        // back into this method.
        super.updateTimingAdvance(cellSignalStrengthGsm);
        bitErrorRate = intOrDefault(cellSignalStrengthGsm.getBitErrorRate(), bitErrorRate);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyBitErrorCell();
    }

    @Override
    public GsmCell copy() {
        return copyBitErrorCell();
    }

    @Override
    public GsmCellArfcn copyArfcnCell() {
        return copyBitErrorCell();
    }

    @Override
    public GsmCellTimingAdvance copyTimingAdvanceCell() {
        return copyBitErrorCell();
    }

    @Override
    public GsmCellOperator copyOperatorCell() {
        return copyBitErrorCell();
    }

    public GsmCellBitError copyBitErrorCell() {
        return new GsmCellBitError(this);
    }
}
