/*
 * Extends the LTE snapshot with the operator codes as strings and a bandwidth value read from
 * CellIdentityLte. updateLte and updateEarfcn both redirect to updateIdentityExt. That method runs
 * the earfcn update of LteCellSignalEarfcn, and through it the base identity update, before
 * reading its own three fields. copy, copySignal, copyEarfcn and clone all go through
 * copyIdentity, so a duplicate keeps these fields along with the inherited ones.
 */
package pl.rendator.rfcore.signal.lte.cell;

import android.telephony.CellIdentityLte;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;

public class LteCellIdentityExt extends LteSignalStrength {

    /**
     * Starts as Integer.MAX_VALUE like the inherited readings, while the two strings stay null
     * until an update supplies them.
     */
    private int bandwidth = Integer.MAX_VALUE;
    private String mccString;
    private String mncString;

    public LteCellIdentityExt(LteCellIdentityExt copy) {
        super(copy);
        mccString = copy.mccString;
        mncString = copy.mncString;
        bandwidth = copy.bandwidth;
    }

    public LteCellIdentityExt(boolean registered, CellStrategy.CellRole role) {
        super(registered, role);
    }

    @Override
    public LteCellSignal updateLte(CellIdentityLte cellIdentity) {
        return updateIdentityExt(cellIdentity);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);

        json.put("bandwidth", bandwidth);
        json.put("mccString", mccString);
        json.put("mncString", mncString);
    }

    @Override
    public LteCellSignalEarfcn updateEarfcn(CellIdentityLte cellIdentity) {
        return updateIdentityExt(cellIdentity);
    }

    public LteCellIdentityExt updateIdentityExt(CellIdentityLte cellIdentity) {
        // Called through super so control goes to the earfcn level directly; a virtual
        // updateEarfcn call would dispatch to the override above, come back here and recurse
        // without end.
        super.updateEarfcn(cellIdentity);
        mccString = stringOrDefault(cellIdentity.getMccString(), mccString);
        mncString = stringOrDefault(cellIdentity.getMncString(), mncString);
        bandwidth = intOrDefault(cellIdentity.getBandwidth(), bandwidth);

        return this;
    }

    @Override
    public int getSnr() {
        return bandwidth;
    }

    public LteCellIdentityExt copyIdentity() {
        return new LteCellIdentityExt(this);
    }

    @Override
    public LteSignalStrength copySignal() {
        return copyIdentity();
    }

    @Override
    public LteCellSignal copy() {
        return copyIdentity();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyIdentity();
    }

    @Override
    public LteCellSignalEarfcn copyEarfcn() {
        return copyIdentity();
    }
}
