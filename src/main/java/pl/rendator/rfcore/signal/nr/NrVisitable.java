/*
 * Gives every NR cell a default accept that hands the cell and the caller's context to
 * CellMapper.mapNrStrength and returns whatever the mapper produces.
 */
package pl.rendator.rfcore.signal.nr;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;

public interface NrVisitable extends CellStrategy {
    @Override
    default CellStrategy accept(CellMapper mapper, Object context) {
        return mapper.mapNrStrength(this, context);
    }
}
