/*
 * Extends GsmCell with the ARFCN and BSIC, read from the same CellIdentityGsm. updateFromIdentity
 * is routed through updateArfcn, so a single identity update fills both the base fields and these
 * two. copy, clone and copyArfcnCell all build a GsmCellArfcn, so copying through the base type
 * keeps the subtype and its extra fields.
 */
package pl.rendator.rfcore.signal.gsm.cell;

import android.telephony.CellIdentityGsm;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy.CellRole;

public class GsmCellArfcn extends GsmCell {

    private int arfcn;
    private int bsic;

    public GsmCellArfcn(GsmCellArfcn gsmCell) {
        super(gsmCell);
        arfcn = gsmCell.arfcn;
        bsic = gsmCell.bsic;
    }

    public GsmCellArfcn(boolean registered, CellRole role) {
        super(registered, role);
        arfcn = Integer.MAX_VALUE;
        bsic = Integer.MAX_VALUE;
    }

    /**
     * A null identity or an Integer.MAX_VALUE reading returns the marker; any other ARFCN goes
     * through BitMask.MASK_16.
     */
    private int maskArfcn(CellIdentityGsm cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int arfcn = cellIdentity.getArfcn();
        return arfcn == Integer.MAX_VALUE ? Integer.MAX_VALUE :
                BitMask.MASK_16.apply(arfcn);
    }

    /**
     * Same null and marker rule as maskArfcn, except that the BSIC goes through BitMask.MASK_6.
     */
    private int maskBsic(CellIdentityGsm cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int bsic = cellIdentity.getBsic();
        return bsic == Integer.MAX_VALUE ? Integer.MAX_VALUE :
                BitMask.MASK_6.apply(bsic);
    }

    @Override
    public GsmCell updateFromIdentity(CellIdentityGsm cellIdentity) {
        return updateArfcn(cellIdentity);
    }

    @Override
    protected void writeJson(JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
        jsonObject.put("arfcn", arfcn);
        jsonObject.put("bsic", bsic);
    }

    public GsmCellArfcn updateArfcn(CellIdentityGsm cellIdentity) {
        // Calls GsmCell's version directly through super; calling updateFromIdentity here would
        // dispatch back to the override above, which calls this method again, without end.
        super.updateFromIdentity(cellIdentity);
        arfcn = intOrDefault(maskArfcn(cellIdentity), arfcn);
        bsic = intOrDefault(maskBsic(cellIdentity), bsic);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyArfcnCell();
    }

    @Override
    protected int getMetricTwo() {
        return arfcn;
    }

    @Override
    protected int getMetricThree() {
        return bsic;
    }

    @Override
    public GsmCell copy() {
        return copyArfcnCell();
    }

    @Override
    public int getBandwidth() {
        return arfcn;
    }

    @Override
    public int getBitErrorRate() {
        return bsic;
    }

    public GsmCellArfcn copyArfcnCell() {
        return new GsmCellArfcn(this);
    }
}
