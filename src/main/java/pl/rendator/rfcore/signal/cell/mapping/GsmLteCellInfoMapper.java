/*
 * Converts Android GSM and LTE CellInfo objects into cell objects and refreshes existing GSM or
 * LTE cells from a signal-strength or identity sample; everything else goes down the delegate
 * chain. New cells come from the mapper the provider returns, not from this class's own
 * createCell, so a factory earlier in that chain decides the concrete class. Updates call copy()
 * first and change and return the copy.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCell;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellVisitable;
import pl.rendator.rfcore.signal.lte.cell.LteCellSignal;
import pl.rendator.rfcore.signal.lte.cell.LteVisitable;

public class GsmLteCellInfoMapper extends DelegatingCellMapper {
    private static final String TAG = "a";
    private final Provider<CellMapper> cellProvider;

    @Inject
    public GsmLteCellInfoMapper(Provider<CellMapper> cellProvider, CellMapper delegate) {
        super(delegate);
        this.cellProvider = cellProvider;
    }

    private CellStrategy mapGsm(CellInfoGsm gsm) {
        // Requires the provider's mapper to return a GsmCell for _2G, or the cast fails;
        // registration comes from the CellInfo, the role starts as UNKNOWN, and identity is
        // applied before signal strength.
        return ((GsmCell) cellProvider.get().createCell(CellStrategy.NetworkType2._2G, gsm.isRegistered(),
                CellStrategy.CellRole.UNKNOWN))
                .updateFromIdentity(gsm.getCellIdentity())
                .updateFromSignal(gsm.getCellSignalStrength());
    }

    private CellStrategy mapLte(CellInfoLte lte) {
        // Same sequence as mapGsm: create through the provider for _4G, cast to LteCellSignal,
        // apply identity, then signal strength.
        return ((LteCellSignal) cellProvider.get().createCell(CellStrategy.NetworkType2._4G, lte.isRegistered(), CellStrategy.CellRole.UNKNOWN))
                .updateLte(lte.getCellIdentity())
                .updateSignal(lte.getCellSignalStrength());
    }

    @Override
    public CellStrategy map(Object object) {
        if (object instanceof CellInfoGsm) {
            return mapGsm((CellInfoGsm) object);
        } else if (object instanceof CellInfoLte) {
            return mapLte((CellInfoLte) object);
        }
        return super.map(object);
    }

    @Override
    public CellStrategy mapGsmStrength(GsmCellVisitable visitable, Object object) {
        if (object instanceof CellSignalStrengthGsm) {
            // The cast assumes visitable is a GsmCell; the new signal values go into copy()'s
            // result, which is what gets returned.
            return ((GsmCell) visitable).copy().updateFromSignal((CellSignalStrengthGsm) object);
        } else if (object instanceof CellIdentityGsm) {
            CellIdentityGsm gsm = (CellIdentityGsm) object;
            Logs.info(TAG, "Using data cell identity " + gsm);
            return ((GsmCell) visitable).copy().updateFromIdentity(gsm);
        }
        return super.mapGsmStrength(visitable, object);
    }

    @Override
    public CellStrategy mapLteStrength(LteVisitable visitable, Object object) {
        if (object instanceof CellSignalStrengthLte) {
            return ((LteCellSignal) visitable).copy().updateSignal((CellSignalStrengthLte) object);
        } else if (object instanceof CellIdentityLte) {
            CellIdentityLte identity = (CellIdentityLte) object;
            Logs.info(TAG, "Using data cell identity " + identity);
            return ((LteCellSignal) visitable).copy().updateLte(identity);
        }
        return super.mapLteStrength(visitable, object);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        // Only 2G and 4G are built here, and only when createCell is called on this mapper or
        // passed down to it from earlier in the chain.
        switch (type) {
            case _2G:
                return new GsmCell(isRegistered, role);
            case _4G:
                return new LteCellSignal(isRegistered, role);
            default:
                return super.createCell(type, isRegistered, role);
        }
    }
}
