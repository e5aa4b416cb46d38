/*
 * Adds the EARFCN to the base LTE snapshot. updateEarfcn runs the base identity update and then
 * stores a masked EARFCN, and updateLte is redirected to it. writeJson appends "earfcn" after the
 * base keys, and copy and clone both return an instance of this class built by the copy
 * constructor.
 */
package pl.rendator.rfcore.signal.lte.cell;

import android.telephony.CellIdentityLte;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;

public class LteCellSignalEarfcn extends LteCellSignal {

    private int earfcn = Integer.MAX_VALUE;

    public LteCellSignalEarfcn(LteCellSignalEarfcn copy) {
        super(copy);
        earfcn = copy.earfcn;
    }

    public LteCellSignalEarfcn(boolean registered, CellStrategy.CellRole role) {
        super(registered, role);
    }

    /**
     * A null identity or an unreported value returns Integer.MAX_VALUE before masking; any other
     * value passes through BitMask.MASK_18.
     */
    private int earfcnValue(CellIdentityLte cellIdentity) {
        if(cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int earfcn = cellIdentity.getEarfcn();
        if(earfcn == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return BitMask.MASK_18.apply(earfcn);
    }

    // Routed through the overridable update so subclasses add their own fields.
    @Override
    public LteCellSignal updateLte(CellIdentityLte cellIdentity) {
        return updateEarfcn(cellIdentity);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);

        json.put("earfcn", earfcn);
    }

    public LteCellSignalEarfcn updateEarfcn(CellIdentityLte cellIdentity) {
        // Uses super so the base update runs directly; a plain updateLte call would dispatch back
        // to the override above and recurse.
        super.updateLte(cellIdentity);
        earfcn = intOrDefault(earfcnValue(cellIdentity), earfcn);

        return this;
    }

    @Override
    protected int getMetricTwo() {
        return earfcn;
    }

    @Override
    public int getBandwidth() {
        return earfcn;
    }

    public LteCellSignalEarfcn copyEarfcn() {
        return new LteCellSignalEarfcn(this);
    }

    @Override
    public LteCellSignal copy() {
        return copyEarfcn();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyEarfcn();
    }
}
