/*
 * Creates the 2G, 3G and 4G cell variants handled here and forwards everything else, including 5G
 * and every mapping call, to the delegate.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import javax.inject.Inject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellArfcn;
import pl.rendator.rfcore.signal.lte.cell.LteCellSignalEarfcn;
import pl.rendator.rfcore.signal.wcdma.WcdmaCellWithUarfcn;

public class Cell234Factory extends DelegatingCellMapper {
    private static final String TAG = "c";

    @Inject
    public Cell234Factory(CellMapper delegate) {
        super(delegate);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        // A _5G request falls to the default branch, so its cell comes from the delegate, or is
        // null when this mapper has no delegate.
        switch (type) {
            case _2G:
                return new GsmCellArfcn(isRegistered, role);
            case _3G:
                return new WcdmaCellWithUarfcn(isRegistered, role);
            case _4G:
                return new LteCellSignalEarfcn(isRegistered, role);
            default:
                return super.createCell(type, isRegistered, role);
        }
    }
}
