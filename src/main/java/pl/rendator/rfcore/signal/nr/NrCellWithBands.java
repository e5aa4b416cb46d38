/*
 * Extends the NR cell with the list of bands that CellIdentityNr reports. It redirects
 * fromCellIdentity, copy and clone so that the subclass type and the band list carry through each
 * of those paths.
 */
package pl.rendator.rfcore.signal.nr;

import android.telephony.CellIdentityNr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NrCellWithBands extends NrCell {

    /**
     * Starts as an empty list in the main constructor.
     */
    private List<Integer> bands;

    public NrCellWithBands(boolean registered, CellRole role) {
        super(registered, role);
        this.bands = new ArrayList<>();
    }

    public NrCellWithBands(NrCellWithBands other) {
        super(other);
        // The copy holds the same list object as the original, so changing either list in place
        // would show in both cells.
        this.bands = other.bands;
    }

    @Override
    public NrCell fromCellIdentity(CellIdentityNr cellIdentity) {
        return fromCellIdentityWithBands(cellIdentity);
    }

    /**
     * Bands are written as a JSON array after all of NrCell's keys.
     */
    @Override
    protected void writeJson(JSONObject output) throws JSONException {
        super.writeJson(output);
        output.put("bands", new JSONArray(this.bands));
    }

    /**
     * Calls NrCell's fromCellIdentity through super; calling the overridden method would lead back
     * here and recurse. It then merges getBands() with the current list. A null identity throws
     * inside super before the bands are read.
     */
    public NrCellWithBands fromCellIdentityWithBands(CellIdentityNr cellIdentity) {
        super.fromCellIdentity(cellIdentity);
        this.bands = toIntListOrDefault(cellIdentity.getBands(), this.bands);
        return this;
    }

    @Override
    public NrCell copy() {
        return this.copyBands();
    }

    public NrCellWithBands copyBands() {
        return new NrCellWithBands(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyBands();
    }
}
