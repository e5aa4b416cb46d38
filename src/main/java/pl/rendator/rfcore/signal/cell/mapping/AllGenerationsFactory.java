/*
 * Builds an empty cell object for each of the four network generations, 2G through 5G, and passes
 * every other type, plus all mapping and combine calls, down the delegate chain inherited from
 * DelegatingCellMapper. None of the four listed cases calls super, so when this factory sits ahead
 * of another in the chain, the later one never sees these types.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import javax.inject.Inject;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellRssi;
import pl.rendator.rfcore.signal.lte.cell.LteBandsSignal;
import pl.rendator.rfcore.signal.nr.NrCellWithBands;
import pl.rendator.rfcore.signal.wcdma.WcdmaCellWithEcNo;

public class AllGenerationsFactory extends DelegatingCellMapper {

    private static final String TAG = "g";

    @Inject
    public AllGenerationsFactory(CellMapper delegate) {
        super(delegate);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        switch (type) {
            case _2G:
                return new GsmCellRssi(isRegistered, role);
            case _3G:
                return new WcdmaCellWithEcNo(isRegistered, role);
            case _4G:
                return new LteBandsSignal(isRegistered, role);
            case _5G:
                return new NrCellWithBands(isRegistered, role);
            default:
                return super.createCell(type, isRegistered, role);
        }
    }
}
