/*
 * Deepest level of the LTE snapshot chain, adding the list of reported bands on top of every field
 * its ancestors keep. The three identity update entry points (updateLte, updateEarfcn,
 * updateIdentityExt) all lead to updateBands, and every copy method plus clone leads to copyBands,
 * so whichever ancestor method a caller uses, the whole object is refreshed or duplicated. Signal
 * updates are inherited unchanged from LteSignalStrengthRssi, and writeJson adds a "bands" array
 * after all ancestor keys.
 */
package pl.rendator.rfcore.signal.lte.cell;

import android.telephony.CellIdentityLte;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;

public class LteBandsSignal extends LteSignalStrengthRssi {

    private List<Integer> bands;

    public LteBandsSignal(LteBandsSignal copy) {
        super(copy);
        // The copy refers to the same list instance as the source rather than building a new one.
        bands = copy.bands;
    }

    public LteBandsSignal(boolean registered, CellStrategy.CellRole role) {
        super(registered, role);
        bands = new ArrayList<>();
    }

    @Override
    public LteCellSignal updateLte(CellIdentityLte cellIdentity) {
        return updateBands(cellIdentity);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("bands", new JSONArray(bands));
    }

    @Override
    public LteCellSignalEarfcn updateEarfcn(CellIdentityLte cellIdentity) {
        return updateBands(cellIdentity);
    }

    @Override
    public LteCellIdentityExt updateIdentityExt(CellIdentityLte cellIdentity) {
        return updateBands(cellIdentity);
    }

    public LteBandsSignal updateBands(CellIdentityLte cellIdentity) {
        // Runs the inherited identity chain first, so ci, tac, mcc, mnc, pci, earfcn, the operator
        // strings and bandwidth are refreshed before the bands are read.
        super.updateIdentityExt(cellIdentity);
        bands = toIntListOrDefault(cellIdentity.getBands(), bands);
        return this;
    }

    public LteBandsSignal copyBands() {
        return new LteBandsSignal(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyBands();
    }

    @Override
    public LteCellSignal copy() {
        return copyBands();
    }

    @Override
    public LteCellSignalEarfcn copyEarfcn() {
        return copyBands();
    }

    @Override
    public LteSignalStrength copySignal() {
        return copyBands();
    }

    @Override
    public LteCellIdentityExt copyIdentity() {
        return copyBands();
    }

    @Override
    public LteSignalStrengthRssi copyRssi() {
        return copyBands();
    }
}
