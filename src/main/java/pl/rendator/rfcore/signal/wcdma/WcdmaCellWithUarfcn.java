/*
 * Adds the UARFCN to the WCDMA cell and reports it through getMetricTwo and getBandwidth, where
 * the base class returns the sentinel. fromCellIdentity is redirected to
 * fromCellIdentityWithUarfcn, which fills the base identity first and then the UARFCN.
 */
package pl.rendator.rfcore.signal.wcdma;

import android.telephony.CellIdentityWcdma;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;

public class WcdmaCellWithUarfcn extends WcdmaCell {

    private int uarfcn = Integer.MAX_VALUE;

    public WcdmaCellWithUarfcn(boolean registered, CellRole role) {
        super(registered, role);
    }

    public WcdmaCellWithUarfcn(WcdmaCellWithUarfcn other) {
        super(other);
        this.uarfcn = other.uarfcn;
    }

    /**
     * A null identity gives the sentinel; otherwise the raw value passes through BitMask.MASK_16.
     */
    private int readUarfcn(CellIdentityWcdma cellIdentityWcdma) {
        if (cellIdentityWcdma == null) {
            return Integer.MAX_VALUE;
        }
        // The value is masked without checking it for availability first.
        return BitMask.MASK_16.apply(cellIdentityWcdma.getUarfcn());
    }

    @Override
    public WcdmaCell fromCellIdentity(CellIdentityWcdma cellIdentityWcdma) {
        return fromCellIdentityWithUarfcn(cellIdentityWcdma);
    }

    @Override
    protected void writeJson(JSONObject output) throws JSONException {
        super.writeJson(output);
        output.put("uarfcn", uarfcn);
    }

    /**
     * super.fromCellIdentity runs WcdmaCell's body, not the override above, which would loop back
     * here; the base fields are set before the UARFCN. A null identity throws in the base method
     * before readUarfcn runs.
     */
    public WcdmaCellWithUarfcn fromCellIdentityWithUarfcn(CellIdentityWcdma cellIdentityWcdma) {
        super.fromCellIdentity(cellIdentityWcdma);
        this.uarfcn = intOrDefault(readUarfcn(cellIdentityWcdma), this.uarfcn);
        return this;
    }

    @Override
    protected int getMetricTwo() {
        return this.uarfcn;
    }

    /**
     * copy delegates to copyWcdma, which the subclasses override to return their own type.
     */
    @Override
    public WcdmaCell copy() {
        return this.copyWcdma();
    }

    @Override
    public int getBandwidth() {
        return this.uarfcn;
    }

    public WcdmaCellWithUarfcn copyWcdma() {
        return new WcdmaCellWithUarfcn(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyWcdma();
    }
}
