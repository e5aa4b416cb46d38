/*
 * Adds the MCC and MNC as strings, read from CellIdentityGsm next to the integer forms that
 * GsmCell keeps. updateFromIdentity and updateArfcn both forward to updateOperator, which runs
 * GsmCellArfcn's updateArfcn first. As a result, one identity update sets cid, lac, mcc, mnc,
 * arfcn and bsic, and then these strings. Signal updates are inherited unchanged from
 * GsmCellTimingAdvance.
 */
package pl.rendator.rfcore.signal.gsm.cell;

import android.telephony.CellIdentityGsm;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy.CellRole;

public class GsmCellOperator extends GsmCellTimingAdvance {

    private String mccString;

    private String mncString;

    public GsmCellOperator(GsmCellOperator gsmCell) {
        super(gsmCell);
        mccString = gsmCell.mccString;
        mncString = gsmCell.mncString;
    }

    public GsmCellOperator(boolean registered, CellRole role) {
        super(registered, role);
        // Here null, not Integer.MAX_VALUE, marks a string that has not been read.
        mccString = null;
        mncString = null;
    }

    @Override
    public GsmCell updateFromIdentity(CellIdentityGsm cellIdentity) {
        return updateOperator(cellIdentity);
    }

    @Override
    protected void writeJson(JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
        // With org.json, putting a null value removes the key instead of storing it, so strings
        // that were never read are absent from the output.
        jsonObject.put("mccString", mccString);
        jsonObject.put("mncString", mncString);
    }

    @Override
    public GsmCellArfcn updateArfcn(CellIdentityGsm cellIdentity) {
        return updateOperator(cellIdentity);
    }

    public GsmCellOperator updateOperator(CellIdentityGsm cellIdentity) {
        // Goes to GsmCellArfcn's implementation; calling this.updateArfcn would dispatch back into
        // updateOperator and never end.
        super.updateArfcn(cellIdentity);
        mccString = stringOrDefault(cellIdentity.getMccString(), mccString);
        mncString = stringOrDefault(cellIdentity.getMncString(), mncString);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOperatorCell();
    }

    @Override
    public GsmCell copy() {
        return copyOperatorCell();
    }

    @Override
    public GsmCellArfcn copyArfcnCell() {
        return copyOperatorCell();
    }

    @Override
    public GsmCellTimingAdvance copyTimingAdvanceCell() {
        return copyOperatorCell();
    }

    public GsmCellOperator copyOperatorCell() {
        return new GsmCellOperator(this);
    }
}
