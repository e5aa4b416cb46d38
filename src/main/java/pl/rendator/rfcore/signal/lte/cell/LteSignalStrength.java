/*
 * Adds CQI, RSRP, RSRQ and RSSNR from CellSignalStrengthLte to the LTE snapshot. updateSignal is
 * redirected to updateSignalCqi, which first fills asuLevel, dbm and timingAdvance through the
 * base version and then reads these four. writeJson appends their keys after the ancestors' keys.
 * copy, copyEarfcn and clone all return copySignal, so a duplicate keeps the signal fields.
 */
package pl.rendator.rfcore.signal.lte.cell;

import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;

public class LteSignalStrength extends LteCellSignalEarfcn {

    private int cqi = Integer.MAX_VALUE;
    private int rsrp = Integer.MAX_VALUE;
    private int rsrq = Integer.MAX_VALUE;
    private int rssnr = Integer.MAX_VALUE;

    public LteSignalStrength(LteSignalStrength copy) {
        super(copy);
        cqi = copy.cqi;
        rsrp = copy.rsrp;
        rsrq = copy.rsrq;
        rssnr = copy.rssnr;
    }

    public LteSignalStrength(boolean registered, CellStrategy.CellRole role) {
        super(registered, role);
    }

    @Override
    public LteCellSignal updateSignal(CellSignalStrengthLte signal) {
        return updateSignalCqi(signal);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);

        json.put("cqi", cqi);
        json.put("rsrp", rsrp);
        json.put("rsrq", rsrq);
        json.put("rssnr", rssnr);
    }

    public LteSignalStrength updateSignalCqi(CellSignalStrengthLte signal) {
        // Called through super so control reaches LteCellSignal.updateSignal and not the
        // updateSignal override above, which would lead straight back here.
        super.updateSignal(signal);
        cqi = intOrDefault(signal.getCqi(), cqi);
        rsrp = intOrDefault(signal.getRsrp(), rsrp);
        rsrq = intOrDefault(signal.getRsrq(), rsrq);
        rssnr = intOrDefault(signal.getRssnr(), rssnr);

        return this;
    }

    public LteSignalStrength copySignal() {
        return new LteSignalStrength(this);
    }

    @Override
    public LteCellSignal copy() {
        return copySignal();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copySignal();
    }

    @Override
    public LteCellSignalEarfcn copyEarfcn() {
        return copySignal();
    }
}
