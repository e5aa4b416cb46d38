/*
 * Builds cells only for 2G and 4G; 3G, 5G and every other call go on to the delegate unchanged.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import javax.inject.Inject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellTimingAdvance;
import pl.rendator.rfcore.signal.lte.cell.LteSignalStrength;

public class Cell24Factory extends DelegatingCellMapper {
    private static final String TAG = "d";

    @Inject
    public Cell24Factory(CellMapper cellMapper) {
        super(cellMapper);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        // There is no 3G case here, so a _3G request with isRegistered true reaches
        // super.createCell with the same three arguments.
        switch (type) {
            case _2G:
                return new GsmCellTimingAdvance(isRegistered, role);
            case _4G:
                return new LteSignalStrength(isRegistered, role);
            default:
                return super.createCell(type, isRegistered, role);
        }
    }
}
