package pl.rendator.rfcore.signal.cell.strength;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Splits each signal strength reading into its per-technology parts (CellSignalStrengthGsm,
 * CellSignalStrengthWcdma, CellSignalStrengthLte, CellSignalStrengthNr, ...).
 */
public interface StrengthProvider {
    LiveData<List<Object>> getCellStrengths();
}
