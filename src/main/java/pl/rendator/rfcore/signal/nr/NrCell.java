/*
 * Holds one 5G NR cell's identity and signal readings as plain fields and writes them to JSON.
 * Each field starts at Integer.MAX_VALUE or Long.MAX_VALUE, the Android "unavailable" sentinel.
 * fromCellIdentity and fromSignalStrength fill the identity group and the signal group separately
 * and return this, so the two calls can be chained. Each new reading is merged with the field's
 * current value through the inherited intOrDefault, longOrDefault and stringOrDefault helpers. The
 * copy constructor, copy and clone duplicate every field, and the overridden CellStrategy getters
 * expose the stored values.
 */
package pl.rendator.rfcore.signal.nr;

import android.telephony.CellIdentityNr;
import android.telephony.CellSignalStrengthNr;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;
import pl.rendator.rfcore.signal.cellstrategy.TimestampedCellStrategy;

public class NrCell extends TimestampedCellStrategy implements NrVisitable {
    /**
     * Signal fields keep Integer.MAX_VALUE until fromSignalStrength supplies a reading, and
     * writeJson emits that number as it is.
     */
    private int csiRsrp = Integer.MAX_VALUE;
    private int csiRsrq = Integer.MAX_VALUE;
    private int csiSinr = Integer.MAX_VALUE;
    private int ssRsrp = Integer.MAX_VALUE;
    private int ssRsrq = Integer.MAX_VALUE;

    /**
     * Kept here as well as passed to the superclass, so that getCellRole can test it for UNKNOWN.
     */
    private final CellRole role;

    /**
     * Stays null until fromCellIdentity sets it; while it is null, JSONObject.put removes the
     * mccString key instead of writing a value, and the same holds for mncString.
     */
    private String mccString;

    private String mncString;

    /**
     * Uses a long sentinel because the NCI is read as a long; getCellRole reads Long.MAX_VALUE
     * here as "no NCI".
     */
    private long nci = Long.MAX_VALUE;
    private int tac = Integer.MAX_VALUE;
    private int pci = Integer.MAX_VALUE;
    private int nrarfcn = Integer.MAX_VALUE;
    private int asuLevel = Integer.MAX_VALUE;
    private int dbm = Integer.MAX_VALUE;
    private int ssSinr = Integer.MAX_VALUE;

    public NrCell(boolean registered, CellRole role) {
        super(registered, role);
        this.role = role;
    }

    /**
     * Copies every field of this class after the superclass state, taking the role directly rather
     * than working it out again.
     */
    public NrCell(NrCell other) {
        super(other);
        this.role = other.role;

        this.nci = other.nci;
        this.tac = other.tac;
        this.mccString = other.mccString;
        this.mncString = other.mncString;
        this.pci = other.pci;
        this.nrarfcn = other.nrarfcn;

        this.asuLevel = other.asuLevel;
        this.dbm = other.dbm;
        this.csiRsrp = other.csiRsrp;
        this.csiRsrq = other.csiRsrq;
        this.csiSinr = other.csiSinr;
        this.ssRsrp = other.ssRsrp;
        this.ssRsrq = other.ssRsrq;
        this.ssSinr = other.ssSinr;
    }
    
    /**
     * Returns Long.MAX_VALUE for a null identity, and only a real value is masked, so the sentinel
     * reaches the field unchanged instead of passing through BitMask.MASK_36.
     */
    private long readNci(CellIdentityNr cellIdentity) {
        long longNci = cellIdentity != null ? cellIdentity.getNci() : Long.MAX_VALUE;
        if (longNci != Long.MAX_VALUE) {
            longNci = BitMask.MASK_36.apply(longNci);
        }
        return longNci;
    }

    /**
     * Follows the same rule as readNci, with BitMask.MASK_24: a null identity gives
     * Integer.MAX_VALUE, and the sentinel skips the mask.
     */
    private int readTac(CellIdentityNr cellIdentity) {
        int nrTac = cellIdentity != null ? cellIdentity.getTac() : Integer.MAX_VALUE;
        if (nrTac != Integer.MAX_VALUE) {
            nrTac = BitMask.MASK_24.apply(nrTac);
        }
        return nrTac;
    }

    /**
     * NRARFCN and PCI are taken unmasked; only the null check applies to them.
     */
    private int readNrarfcn(CellIdentityNr cellIdentity) {
        return cellIdentity != null ? cellIdentity.getNrarfcn() : Integer.MAX_VALUE;
    }

    private int readPci(CellIdentityNr cellIdentity) {
        return cellIdentity != null ? cellIdentity.getPci() : Integer.MAX_VALUE;
    }
    /**
     * Reads the four numbers through the helpers above, which accept null, and then merges each
     * one with the current field. getMccString and getMncString are called on cellIdentity
     * directly, so a null identity throws NullPointerException there. Returns this for chaining.
     */
    public NrCell fromCellIdentity(CellIdentityNr cellIdentity) {
        long nci = readNci(cellIdentity);
        int nrTac = readTac(cellIdentity);
        int nrarfcn = readNrarfcn(cellIdentity);
        int pci = readPci(cellIdentity);

        this.nci = longOrDefault(nci, this.nci);
        this.tac = intOrDefault(nrTac, this.tac);
        this.mccString = stringOrDefault(cellIdentity.getMccString(), this.mccString);
        this.mncString = stringOrDefault(cellIdentity.getMncString(), this.mncString);
        this.pci = intOrDefault(pci, this.pci);
        this.nrarfcn = intOrDefault(nrarfcn, this.nrarfcn);

        return this;
    }

    /**
     * Updates only the signal fields and leaves the identity fields untouched, so it can run
     * before or after fromCellIdentity; signalStrength must be non-null.
     */
    public NrCell fromSignalStrength(CellSignalStrengthNr signalStrength) {
        this.asuLevel = intOrDefault(signalStrength.getAsuLevel(), this.asuLevel);
        this.dbm = intOrDefault(signalStrength.getDbm(), this.dbm);
        this.csiRsrp = intOrDefault(signalStrength.getCsiRsrp(), this.csiRsrp);
        this.csiRsrq = intOrDefault(signalStrength.getCsiRsrq(), this.csiRsrq);
        this.csiSinr = intOrDefault(signalStrength.getCsiSinr(), this.csiSinr);
        this.ssRsrp = intOrDefault(signalStrength.getSsRsrp(), this.ssRsrp);
        this.ssRsrq = intOrDefault(signalStrength.getSsRsrq(), this.ssRsrq);
        this.ssSinr = intOrDefault(signalStrength.getSsSinr(), this.ssSinr);
        return this;
    }

    /**
     * Writes the superclass keys first, then this cell's fields under their own names; sentinel
     * values are written as numbers, not left out.
     */
    @Override
    protected void writeJson(JSONObject output) throws JSONException {
        super.writeJson(output);
        output.put("mccString", mccString);
        output.put("mncString", mncString);
        output.put("nci", nci);
        output.put("nrarfcn", nrarfcn);
        output.put("pci", pci);
        output.put("tac", tac);
        output.put("asuLevel", asuLevel);
        output.put("dbm", dbm);
        output.put("csiRsrp", csiRsrp);
        output.put("csiRsrq", csiRsrq);
        output.put("csiSinr", csiSinr);
        output.put("ssRsrp", ssRsrp);
        output.put("ssRsrq", ssRsrq);
        output.put("ssSinr", ssSinr);
    }

    @Override
    protected int getMetricOne() {
        return 5;
    }

    @Override
    protected int getMetricTwo() {
        return this.nrarfcn;
    }

    @Override
    protected int getMetricThree() {
        return this.pci;
    }

    @Override
    public NetworkType2 getNetworkType() {
        return NetworkType2._5G;
    }

    /**
     * getCellRole compares this value with Long.MAX_VALUE when the stored role is UNKNOWN.
     */
    @Override
    public long getTimeOffset() {
        return this.nci;
    }

    @Override
    public int getCellId() {
        return this.tac;
    }

    @Override
    public int getSignalStrength() {
        return dbm;
    }

    @Override
    public int getPci() {
        return this.pci;
    }

    @Override
    public int getBandwidth() {
        return this.nrarfcn;
    }

    /**
     * NR stores no bit error rate, RSSI or SNR field, so these three getters return the sentinel
     * unconditionally.
     */
    @Override
    public int getBitErrorRate() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getRssi() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getSnr() {
        return Integer.MAX_VALUE;
    }

    /**
     * Builds a new instance with the copy constructor; NrCellWithBands overrides it so that its
     * copies keep the subclass type.
     */
    public NrCell copy() {
        return new NrCell(this);
    }

    /**
     * Routes Java cloning through copy, so this override never throws CloneNotSupportedException
     * itself.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Only UNKNOWN triggers the rule below; the superclass resolves any other stored role.
     */
    @Override
    public CellRole getCellRole(){
        if (this.role != CellRole.UNKNOWN) {
            return super.getCellRole();
        }
        // Without a known role, a cell lacking an NCI is treated as secondary.
        return getTimeOffset() == Long.MAX_VALUE ? CellRole.SECONDARY : CellRole.NONE;
    }
}
