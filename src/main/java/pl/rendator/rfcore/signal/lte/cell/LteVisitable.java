/*
 * Default accept passes this snapshot and the caller's param to CellMapper.mapLteStrength and
 * returns its result.
 */
package pl.rendator.rfcore.signal.lte.cell;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;

public interface LteVisitable extends CellStrategy {

    @Override
    default CellStrategy accept(CellMapper typeVisitor, Object param) {
        return typeVisitor.mapLteStrength(this, param);
    }

}
