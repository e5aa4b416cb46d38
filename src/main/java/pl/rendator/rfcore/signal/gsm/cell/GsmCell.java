/*
 * Holds one GSM cell's identity (cid, lac, mcc, mnc) and signal readings (asuLevel, dbm), filled
 * in place from Android's CellIdentityGsm and CellSignalStrengthGsm and then written into a JSON
 * object after the fields of TimestampedCellStrategy. Both update methods return this, and
 * subclasses extend them so that one update call fills the fields of every level. Each field
 * starts at Integer.MAX_VALUE, and each update passes the field's current value to the OrDefault
 * helpers as the fallback. copy and clone both build a fresh instance through the copy
 * constructor.
 */
package pl.rendator.rfcore.signal.gsm.cell;

import android.telephony.CellIdentityGsm;
import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy.CellRole;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy.NetworkType2;
import pl.rendator.rfcore.signal.cellstrategy.TimestampedCellStrategy;

public class GsmCell extends TimestampedCellStrategy implements GsmCellVisitable {

    // Integer.MAX_VALUE marks a value that is not available
    private long cid;
    private int lac;
    private int mcc;
    private int mnc;
    private int asuLevel;
    private int dbm;


    /**
     * Copy constructor that subclasses chain through, so each level copies its own fields after
     * the parent has copied its fields.
     */
    public GsmCell(GsmCell cell) {
        super(cell);
        cid = cell.cid;
        lac = cell.lac;
        mcc = cell.mcc;
        mnc = cell.mnc;
        asuLevel = cell.asuLevel;
        dbm = cell.dbm;
    }

    /**
     * Every field starts at the Integer.MAX_VALUE marker until an update supplies a reading.
     */
    public GsmCell(boolean registered, CellRole role) {
        super(registered, role);
        cid = Integer.MAX_VALUE;
        lac = Integer.MAX_VALUE;
        mcc = Integer.MAX_VALUE;
        mnc = Integer.MAX_VALUE;
        asuLevel = Integer.MAX_VALUE;
        dbm = Integer.MAX_VALUE;
    }

    /**
     * A null identity, or a lac that already equals Integer.MAX_VALUE, yields the marker without
     * going through BitMask.MASK_16, so an unavailable value is never run through the mask.
     */
    private int maskLac(CellIdentityGsm cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int lac = cellIdentity.getLac();
        return lac == Integer.MAX_VALUE ? Integer.MAX_VALUE :
                BitMask.MASK_16.apply(lac);
    }

    /**
     * Same null and marker rule as maskLac, applied to the cid.
     */
    private int maskCid(CellIdentityGsm cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cid = cellIdentity.getCid();
        return cid == Integer.MAX_VALUE ? Integer.MAX_VALUE :
                BitMask.MASK_16.apply(cid);
    }

    /**
     * Identity half of the update chain; GsmCellArfcn reaches this method through super, so its
     * own fields are set after these four.
     */
    public GsmCell updateFromIdentity(CellIdentityGsm cellIdentity) {
        cid = longOrDefault(maskCid(cellIdentity), cid);
        lac = intOrDefault(maskLac(cellIdentity), lac);
        mcc = intOrDefault(cellIdentity.getMcc(), mcc);
        mnc = intOrDefault(cellIdentity.getMnc(), mnc);
        return this;
    }

    /**
     * Signal half of the update chain; GsmCellTimingAdvance calls this method through super before
     * it reads the timing advance.
     */
    public GsmCell updateFromSignal(CellSignalStrengthGsm cellSignalStrengthGsm) {
        asuLevel = intOrDefault(cellSignalStrengthGsm.getAsuLevel(), asuLevel);
        dbm = intOrDefault(cellSignalStrengthGsm.getDbm(), dbm);
        return this;
    }

    @Override
    protected void writeJson(JSONObject jsonObject) throws JSONException {
        // Parent fields go in first, and each subclass calls this method before adding its own
        // keys, so the final object holds the values of every level.
        super.writeJson(jsonObject);
        jsonObject.put("cid", cid);
        jsonObject.put("lac", lac);
        jsonObject.put("mcc", mcc);
        jsonObject.put("mnc", mnc);
        jsonObject.put("asuLevel", asuLevel);
        jsonObject.put("dbm", dbm);
    }

    @Override
    protected int getMetricOne() {
        return 2;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    protected int getMetricTwo() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getMetricThree() {
        return Integer.MAX_VALUE;
    }

    @Override
    public NetworkType2 getNetworkType() {
        return NetworkType2._2G;
    }

    @Override
    public int getSignalStrength() {
        return dbm;
    }

    @Override
    public long getTimeOffset() {
        return cid;
    }

    @Override
    public int getCellId() {
        return lac;
    }

    public GsmCell copy() {
        return new GsmCell(this);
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
        return Integer.MAX_VALUE;
    }

    @Override
    public int getSnr() {
        return Integer.MAX_VALUE;
    }
}
