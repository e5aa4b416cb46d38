/*
 * Declares the operations every mapper in the chain supports: turning a raw cell info object into
 * a cell, building an empty cell for a network type, updating an existing cell of one technology
 * from a sample, and pairing two cells. The delegating and fallback implementations answer null
 * when nothing handles the input.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cellstrategy.DualCellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellVisitable;
import pl.rendator.rfcore.signal.lte.cell.LteVisitable;
import pl.rendator.rfcore.signal.nr.NrVisitable;
import pl.rendator.rfcore.signal.wcdma.WcdmaVisitable;

public interface CellMapper {
    CellStrategy map(Object object);
    CellStrategy mapGsmStrength(GsmCellVisitable gsmVisitable, Object sample);
    CellStrategy mapLteStrength(LteVisitable lteVisitable, Object sample);
    CellStrategy mapPair(DualCellStrategy visitable, Object sample);
    CellStrategy createCell(CellStrategy.NetworkType2 type2, boolean isRegistered, CellStrategy.CellRole cellRole);
    CellStrategy mapNrStrength(NrVisitable nrVisitable, Object sample);
    CellStrategy combine(CellStrategy first, CellStrategy second);
    CellStrategy mapWcdmaStrength(WcdmaVisitable wcdmaVisitable, Object sample);
}
