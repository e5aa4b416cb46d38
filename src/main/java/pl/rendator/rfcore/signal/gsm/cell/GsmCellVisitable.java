/*
 * Lets a CellMapper handle any GSM cell through mapGsmStrength, passing the cell and the caller's
 * extra argument straight through.
 */
package pl.rendator.rfcore.signal.gsm.cell;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;

public interface GsmCellVisitable extends CellStrategy {
    @Override
    default CellStrategy accept(CellMapper cellMapper, Object obj) {
        return cellMapper.mapGsmStrength(this, obj);
    }
}
