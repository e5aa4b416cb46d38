/*
 * Adds string forms of MCC and MNC to the UARFCN-aware WCDMA cell. fromCellIdentity and
 * fromCellIdentityWithUarfcn both lead to fromCellIdentityWithStrings. Whichever entry point a
 * caller uses, the base identity, the UARFCN and the strings are filled in one pass.
 */
package pl.rendator.rfcore.signal.wcdma;

import android.telephony.CellIdentityWcdma;

import org.json.JSONException;
import org.json.JSONObject;

public class WcdmaCellWithStrings extends WcdmaCellWithUarfcn {

    /**
     * These stay null until set; JSONObject.put with a null value removes the key, so both keys
     * are missing from the output until then.
     */
    private String mccString;
    private String mncString;

    public WcdmaCellWithStrings(boolean registered, CellRole role) {
        super(registered, role);
    }

    public WcdmaCellWithStrings(WcdmaCellWithStrings other) {
        super(other);
        this.mccString = other.mccString;
        this.mncString = other.mncString;
    }

    @Override
    public WcdmaCell fromCellIdentity(CellIdentityWcdma cellIdentityWcdma) {
        return fromCellIdentityWithStrings(cellIdentityWcdma);
    }

    @Override
    protected void writeJson(JSONObject output) throws JSONException {
        super.writeJson(output);
        output.put("mccString", mccString);
        output.put("mncString", mncString);
    }

    /**
     * Overridden so that a caller holding a WcdmaCellWithUarfcn reference still gets the string
     * fields filled.
     */
    @Override
    public WcdmaCellWithUarfcn fromCellIdentityWithUarfcn(CellIdentityWcdma cellIdentityWcdma) {
        return this.fromCellIdentityWithStrings(cellIdentityWcdma);
    }

    /**
     * super.fromCellIdentityWithUarfcn runs the parent's body directly, since a virtual call would
     * return to the override above and recurse. The parent in turn runs WcdmaCell's
     * fromCellIdentity through super. The string getters need a non-null identity.
     */
    public WcdmaCellWithStrings fromCellIdentityWithStrings(CellIdentityWcdma cellIdentity) {
        super.fromCellIdentityWithUarfcn(cellIdentity);

        this.mccString = stringOrDefault(cellIdentity.getMccString(), this.mccString);
        this.mncString = stringOrDefault(cellIdentity.getMncString(), this.mncString);

        return this;
    }

    @Override
    public WcdmaCell copy() {
        return copyWithStrings();
    }

    /**
     * Keeps copies made through the parent's copy method at this type.
     */
    @Override
    public WcdmaCellWithUarfcn copyWcdma() {
        return this.copyWithStrings();
    }

    public WcdmaCellWithStrings copyWithStrings() {
        return new WcdmaCellWithStrings(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyWithStrings();
    }
}
