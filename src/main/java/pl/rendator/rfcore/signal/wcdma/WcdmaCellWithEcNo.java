/*
 * Adds the Ec/No reading on top of the WCDMA cell that already carries string MCC/MNC and UARFCN.
 * fromSignalStrength is routed through updateEcNo, and every inherited copy method is overridden
 * so that each one returns a WcdmaCellWithEcNo.
 */
package pl.rendator.rfcore.signal.wcdma;

import android.telephony.CellSignalStrengthWcdma;

import org.json.JSONException;
import org.json.JSONObject;

public class WcdmaCellWithEcNo extends WcdmaCellWithStrings {

    /**
     * Holds the sentinel until a signal update supplies Ec/No.
     */
    private int ecNo = Integer.MAX_VALUE;

    public WcdmaCellWithEcNo(boolean registered, CellRole role) {
        super(registered, role);
    }

    public WcdmaCellWithEcNo(WcdmaCellWithEcNo other) {
        super(other);
        this.ecNo = other.ecNo;
    }

    @Override
    public WcdmaCell fromSignalStrength(CellSignalStrengthWcdma signalStrength) {
        return this.updateEcNo(signalStrength);
    }

    @Override
    protected void writeJson(JSONObject output) throws JSONException {
        super.writeJson(output);
        output.put("ecNo", ecNo);
    }

    /**
     * super.fromSignalStrength reaches WcdmaCell's version, which fills ASU level and dBm; calling
     * the overridden method instead would come back here without end. signalStrength must be
     * non-null.
     */
    public WcdmaCellWithEcNo updateEcNo(CellSignalStrengthWcdma signalStrength) {
        super.fromSignalStrength(signalStrength);
        this.ecNo = intOrDefault(signalStrength.getEcNo(), this.ecNo);
        return this;
    }

    @Override
    public WcdmaCell copy() {
        return copyWithEcNo();
    }

    /**
     * copyWcdma and copyWithStrings also return this class, so a copy made through any inherited
     * method keeps the Ec/No field.
     */
    @Override
    public WcdmaCellWithUarfcn copyWcdma() {
        return this.copyWithEcNo();
    }

    @Override
    public WcdmaCellWithStrings copyWithStrings() {
        return this.copyWithEcNo();
    }

    public WcdmaCellWithEcNo copyWithEcNo() {
        return new WcdmaCellWithEcNo(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyWithEcNo();
    }
}
