/*
 * Holds one cell's identity and radio values as named measurements, plus the JSON list of all
 * reported cells. Each measurement object is created once and handed out by reference, so callers
 * fill it through its own setters rather than through this class. Only the cell array is replaced
 * wholesale, via setCells. toString renders the first measurement group, the CDMA group and the
 * indented cell list on separate lines.
 */
package pl.rendator.rfcore.signal.cell;

import org.json.JSONArray;
import org.json.JSONException;

import pl.rendator.rfcore.signal.metrics.DefaultedMeasurement;
import pl.rendator.rfcore.signal.metrics.RawMeasurement;

public class CellRecord {

    public static final String TAG = "a";

    /**
     * Each measurement gets a display label and a unit, with null where the value has none.
     */
    private final RawMeasurement<Boolean> isGsm = new RawMeasurement<>("Is GSM", null);
    private final RawMeasurement<Long> cid = new RawMeasurement<>("CID/CI", null);
    private final RawMeasurement<Integer> lac = new RawMeasurement<>("LAC/TAC", null);
    private final RawMeasurement<Integer> pci;
    private final RawMeasurement<Integer> arfcn; //EARFCN
    private final RawMeasurement<Integer> bsic;
    private final RawMeasurement<Integer> psc;
    private final RawMeasurement<Integer> bandwidth;
    // cdma
    private final RawMeasurement<Boolean> isCdma;
    private final RawMeasurement<Integer> baseStationId;
    private final RawMeasurement<Integer> networkId;
    private final RawMeasurement<Integer> systemId;
    // cells
    private JSONArray cellsJson;

    /**
     * Private, so instances come only from create(). The radio fields get Integer.MAX_VALUE as
     * their extra DefaultedMeasurement argument and the CDMA identifiers get -1. isGsm, cid, lac
     * and isCdma are plain RawMeasurements without one.
     */
    private CellRecord() {
        pci = new DefaultedMeasurement<>("PCI", null, Integer.MAX_VALUE);
        arfcn = new DefaultedMeasurement<>("ARFCN/EARFCN", null, Integer.MAX_VALUE);
        bsic = new DefaultedMeasurement<>("BSIC", null, Integer.MAX_VALUE);
        psc = new DefaultedMeasurement<>("PSC", null, Integer.MAX_VALUE);
        bandwidth = new DefaultedMeasurement<>("Bandwidth", "kHz", Integer.MAX_VALUE);
        isCdma = new RawMeasurement<>("Is CDMA", null);
        baseStationId = new DefaultedMeasurement<>("Base Station Id", null, -1);
        networkId = new DefaultedMeasurement<>("Network Id", null, -1);
        systemId = new DefaultedMeasurement<>("System Id", null, -1);
        // Starts as an empty array so toString works before any cells are set.
        cellsJson = new JSONArray();
    }

    public static CellRecord create() {
        return new CellRecord();
    }

    public RawMeasurement<Boolean> getIsGsm() {
        return isGsm;
    }

    /**
     * Stores the given reference without copying. A null here would make toString throw a
     * NullPointerException, because only JSONException is caught there.
     */
    public void setCells(JSONArray cells) {
        cellsJson = cells;
    }

    public RawMeasurement<Long> getCid() {
        return cid;
    }

    public RawMeasurement<Integer> getLac() {
        return lac;
    }

    public RawMeasurement<Integer> getPci() {
        return pci;
    }

    public RawMeasurement<Integer> getArfcn() {
        return arfcn;
    }

    public RawMeasurement<Integer> getBsic() {
        return bsic;
    }

    public RawMeasurement<Integer> getPsc() {
        return psc;
    }

    public RawMeasurement<Integer> getBandwidth() {
        return bandwidth;
    }

    public RawMeasurement<Boolean> getIsCdma() {
        return isCdma;
    }

    public RawMeasurement<Integer> getBaseStationId() {
        return baseStationId;
    }

    public RawMeasurement<Integer> getNetworkId() {
        return networkId;
    }

    public RawMeasurement<Integer> getSystemId() {
        return systemId;
    }

    public JSONArray getCells() {
        return cellsJson;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Relies on each measurement's own toString for its text; this method adds no separators
        // between measurements.
        sb.append(isGsm);
        sb.append(cid);
        sb.append(lac);

        sb.append(pci);
        sb.append(psc);
        sb.append(arfcn);
        sb.append(bsic);
        sb.append(bandwidth);
        sb.append("\n");

        sb.append(isCdma);
        sb.append(baseStationId);
        sb.append(networkId);
        sb.append(systemId);
        sb.append("\n");

        sb.append("Cells\n");
        // Indents the cell list by four spaces. A JSONException is swallowed, leaving the heading
        // with nothing after it.
        try {
            sb.append(cellsJson.toString(4));
        } catch (JSONException ignored) {
        }

        return sb.toString();
    }
}
