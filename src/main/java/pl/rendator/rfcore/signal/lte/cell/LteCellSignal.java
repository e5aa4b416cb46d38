/*
 * Base of the LTE cell snapshot chain. It holds identity fields (ci, tac, mcc, mnc, pci) filled
 * from CellIdentityLte and radio readings (asuLevel, dbm, timingAdvance) filled from
 * CellSignalStrengthLte. updateLte and updateSignal each return this, so calls can be chained, and
 * subclasses override them to add their own fields after calling these versions through super.
 * writeJson adds its keys after those written by TimestampedCellStrategy, and the getters expose
 * stored fields through the CellStrategy interface, reporting Integer.MAX_VALUE where this level
 * stores nothing.
 */
package pl.rendator.rfcore.signal.lte.cell;

import android.telephony.CellIdentityLte;
import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cellstrategy.TimestampedCellStrategy;

/**
 * LTE cell snapshot; every value starts as Integer.MAX_VALUE until it is reported.
 */
public class LteCellSignal extends TimestampedCellStrategy implements LteVisitable {

    private int ci = Integer.MAX_VALUE;
    private int tac = Integer.MAX_VALUE;
    private int mcc = Integer.MAX_VALUE;
    private int mnc = Integer.MAX_VALUE;
    private int pci = Integer.MAX_VALUE;
    private int asuLevel = Integer.MAX_VALUE;
    private int dbm = Integer.MAX_VALUE;
    private int timingAdvance = Integer.MAX_VALUE;

    /**
     * Copies every field of this level after the superclass copies its own state; each subclass
     * copy constructor chains through here.
     */
    public LteCellSignal(LteCellSignal copy) {
        super(copy);
        ci = copy.ci;
        tac = copy.tac;
        mcc = copy.mcc;
        mnc = copy.mnc;
        pci = copy.pci;
        asuLevel = copy.asuLevel;
        dbm = copy.dbm;
        timingAdvance = copy.timingAdvance;
    }

    public LteCellSignal(boolean registered, CellStrategy.CellRole role) {
        super(registered, role);
    }

    /**
     * Returns Integer.MAX_VALUE for a missing identity or an unreported CI before any masking, so
     * the marker passes through untouched; any other value goes through BitMask.MASK_28.
     */
    private int ciValue(CellIdentityLte cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellIdentityValue = cellIdentity.getCi();
        if (cellIdentityValue == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return BitMask.MASK_28.apply(cellIdentityValue);
    }

    /**
     * Same pattern as ciValue, with BitMask.MASK_16 applied to the reported tracking area code.
     */
    private int tacValue(CellIdentityLte cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellIdentityValue = cellIdentity.getTac();
        if (cellIdentityValue == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return BitMask.MASK_16.apply(cellIdentityValue);
    }

    /**
     * Unlike ci and tac, the PCI is stored as reported with no mask.
     */
    private int pciValue(CellIdentityLte cellIdentity) {
        if(cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        return cellIdentity.getPci();
    }

    public LteCellSignal updateLte(CellIdentityLte cellIdentity) {
        // Each new reading is passed to intOrDefault together with the currently stored value as
        // the fallback.
        ci = intOrDefault(ciValue(cellIdentity), ci);
        tac = intOrDefault(tacValue(cellIdentity), tac);
        mcc = intOrDefault(cellIdentity.getMcc(), mcc);
        mnc = intOrDefault(cellIdentity.getMnc(), mnc);
        pci = intOrDefault(pciValue(cellIdentity), pci);

        return this;
    }

    /**
     * Reads the three radio values straight from the signal object; LteSignalStrength and
     * LteSignalStrengthRssi extend this through updateSignalCqi and updateRssi.
     */
    public LteCellSignal updateSignal(CellSignalStrengthLte signal) {
        asuLevel = intOrDefault(signal.getAsuLevel(), asuLevel);
        dbm = intOrDefault(signal.getDbm(), dbm);
        timingAdvance = intOrDefault(signal.getTimingAdvance(), timingAdvance);

        return this;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);

        json.put("ci", ci);
        json.put("mcc", mcc);
        json.put("mnc", mnc);
        json.put("pci", pci);
        json.put("tac", tac);
        json.put("asuLevel", asuLevel);
        json.put("dbm", dbm);
        json.put("timingAdvance", timingAdvance);
    }

    @Override
    protected int getMetricOne() {
        return 4;
    }

    /**
     * Integer.MAX_VALUE at this level; LteCellSignalEarfcn overrides it to return the stored
     * earfcn.
     */
    @Override
    protected int getMetricTwo() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getMetricThree() {
        return pci;
    }

    @Override
    public CellStrategy.NetworkType2 getNetworkType() {
        return CellStrategy.NetworkType2._4G;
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
    public int getSignalStrength() {
        return dbm;
    }

    @Override
    public long getTimeOffset() {
        return ci;
    }

    @Override
    public int getPci() {
        return pci;
    }

    @Override
    public int getSnr() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCellId() {
        return tac;
    }

    public LteCellSignal copy() {
        return new LteCellSignal(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
