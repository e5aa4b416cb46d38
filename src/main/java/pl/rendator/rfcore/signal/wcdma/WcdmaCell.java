/*
 * Stores one 3G WCDMA cell's identity and signal readings, each defaulting to the
 * Integer.MAX_VALUE sentinel, and writes them to JSON. fromCellIdentity masks CID, LAC and PSC
 * through helpers that accept null, and fromSignalStrength reads ASU level and dBm. Both methods
 * merge new values into the current fields and return this. Subclasses extend these two paths by
 * overriding them and calling the parent body through super, and they override every copy method
 * down the chain so that a copy keeps its runtime type.
 */
package pl.rendator.rfcore.signal.wcdma;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellSignalStrengthWcdma;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;
import pl.rendator.rfcore.signal.cellstrategy.TimestampedCellStrategy;

public class WcdmaCell extends TimestampedCellStrategy implements WcdmaVisitable {
    /**
     * Every field keeps the sentinel until a reading arrives.
     */
    private int asuLevel = Integer.MAX_VALUE;
    private int cid = Integer.MAX_VALUE;
    private int lac = Integer.MAX_VALUE;
    private int mcc = Integer.MAX_VALUE;
    private int mnc = Integer.MAX_VALUE;
    private int psc = Integer.MAX_VALUE;
    private int dbm = Integer.MAX_VALUE;

    public WcdmaCell(boolean registered, CellRole role) {
        super(registered, role);
    }

    /**
     * Copies this class's seven fields after the superclass state.
     */
    public WcdmaCell(WcdmaCell other) {
        super(other);
        this.cid = other.cid;
        this.lac = other.lac;
        this.mcc = other.mcc;
        this.mnc = other.mnc;
        this.psc = other.psc;
        this.asuLevel = other.asuLevel;
        this.dbm = other.dbm;
    }

    /**
     * A null identity gives the sentinel, and only a real LAC is masked with BitMask.MASK_16, so
     * an unavailable value stays recognisable.
     */
    private int readLac(CellIdentityWcdma cellIdentity) {
        int wcdmaLac = cellIdentity != null ? cellIdentity.getLac() : Integer.MAX_VALUE;
        if (wcdmaLac != Integer.MAX_VALUE) {
            wcdmaLac = BitMask.MASK_16.apply(wcdmaLac);
        }
        return wcdmaLac;
    }

    /**
     * Follows the same rule as readLac, using BitMask.MASK_28 for the CID.
     */
    private int readCid(CellIdentityWcdma cellIdentity) {
        int wcdmaCid = cellIdentity != null ? cellIdentity.getCid() : Integer.MAX_VALUE;
        if (wcdmaCid != Integer.MAX_VALUE) {
            wcdmaCid = BitMask.MASK_28.apply(wcdmaCid);
        }
        return wcdmaCid;
    }

    /**
     * PSC follows the same rule, with BitMask.MASK_9.
     */
    private int readPsc(CellIdentityWcdma cellIdentity) {
        int pcsValue = cellIdentity != null ? cellIdentity.getPsc() : Integer.MAX_VALUE;
        if (pcsValue != Integer.MAX_VALUE) {
            pcsValue = BitMask.MASK_9.apply(pcsValue);
        }
        return pcsValue;
    }

    /**
     * MCC and MNC are read straight from cellIdentity with no mask, so a null identity throws
     * NullPointerException at getMcc even though the helpers accept null.
     */
    public WcdmaCell fromCellIdentity(CellIdentityWcdma cellIdentity) {
        int cid = readCid(cellIdentity);
        int lac = readLac(cellIdentity);
        int mcc = cellIdentity.getMcc();
        int mnc = cellIdentity.getMnc();
        int psc = readPsc(cellIdentity);

        this.cid = intOrDefault(cid, this.cid);
        this.lac = intOrDefault(lac, this.lac);
        this.mcc = intOrDefault(mcc, this.mcc);
        this.mnc = intOrDefault(mnc, this.mnc);
        this.psc = intOrDefault(psc, this.psc);

        return this;
    }

    /**
     * Reads only ASU level and dBm; WcdmaCellWithEcNo adds Ec/No by calling this method through
     * super.
     */
    public WcdmaCell fromSignalStrength(CellSignalStrengthWcdma signalStrength) {
        this.asuLevel = intOrDefault(signalStrength.getAsuLevel(), this.asuLevel);
        this.dbm = intOrDefault(signalStrength.getDbm(), this.dbm);
        return this;
    }

    /**
     * The superclass keys come first, and sentinel values are written as numbers.
     */
    @Override
    protected void writeJson(JSONObject output) throws JSONException {
        super.writeJson(output);
        output.put("cid", cid);
        output.put("lac", lac);
        output.put("mcc", mcc);
        output.put("mnc", mnc);
        output.put("psc", psc);
        output.put("asuLevel", asuLevel);
        output.put("dbm", dbm);
    }

    @Override
    protected int getMetricOne() {
        return 3;
    }

    /**
     * No frequency field exists at this level; WcdmaCellWithUarfcn overrides this method to return
     * its UARFCN.
     */
    @Override
    protected int getMetricTwo() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getMetricThree() {
        return this.psc;
    }

    @Override
    public NetworkType2 getNetworkType() {
        return NetworkType2._3G;
    }

    @Override
    public long getTimeOffset() {
        return this.cid;
    }

    @Override
    public int getCellId() {
        return this.lac;
    }

    @Override
    public int getSignalStrength() {
        return dbm;
    }

    @Override
    public int getPci() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getBandwidth() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getBitErrorRate() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getRssi() {
        return this.psc;
    }

    @Override
    public int getSnr() {
        return Integer.MAX_VALUE;
    }

    /**
     * Each subclass overrides copy, so a copy of any WCDMA cell keeps its concrete type.
     */
    public WcdmaCell copy() {
        return new WcdmaCell(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
