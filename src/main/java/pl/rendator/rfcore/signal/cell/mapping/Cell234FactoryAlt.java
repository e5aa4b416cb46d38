/*
 * Supplies another set of 2G, 3G and 4G cell classes from createCell, leaving 5G, other types and
 * every map, strength and combine call to the inherited delegation.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import javax.inject.Inject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellOperator;
import pl.rendator.rfcore.signal.lte.cell.LteCellIdentityExt;
import pl.rendator.rfcore.signal.wcdma.WcdmaCellWithStrings;

public class Cell234FactoryAlt extends DelegatingCellMapper {

    private static final String TAG = "e";

    @Inject
    public Cell234FactoryAlt(CellMapper cellMapper) {
        super(cellMapper);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        // Which of the parallel factories answers a type depends only on chain order: the first
        // one reached that lists the type returns its object, and the rest are never asked.
        switch (type) {
            case _2G:
                return new GsmCellOperator(isRegistered, role);
            case _3G:
                return new WcdmaCellWithStrings(isRegistered, role);
            case _4G:
                return new LteCellIdentityExt(isRegistered, role);
            default:
                return super.createCell(type, isRegistered, role);
        }
    }
}
