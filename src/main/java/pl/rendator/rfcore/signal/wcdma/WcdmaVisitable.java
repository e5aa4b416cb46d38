/*
 * Gives every WCDMA cell a default accept that passes the cell and the caller's context to
 * CellMapper.mapWcdmaStrength and returns the mapper's result.
 */
package pl.rendator.rfcore.signal.wcdma;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;

public interface WcdmaVisitable extends CellStrategy {
    @Override
    default CellStrategy accept(CellMapper mapper, Object context) {
        return mapper.mapWcdmaStrength(this, context);
    }
}
