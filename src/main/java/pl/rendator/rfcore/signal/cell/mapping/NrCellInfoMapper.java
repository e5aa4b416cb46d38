/*
 * Handles 5G: maps CellInfoNr to a new NR cell, refreshes an existing NR cell from an NR signal or
 * identity sample, and creates 2G, 4G and 5G cells; all other input goes to the delegate. Identity
 * and strength are cast to their NR types because CellInfoNr returns them as the general Android
 * base types.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthNr;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellBitError;
import pl.rendator.rfcore.signal.lte.cell.LteSignalStrengthRssi;
import pl.rendator.rfcore.signal.nr.NrCell;
import pl.rendator.rfcore.signal.nr.NrVisitable;

public class NrCellInfoMapper extends DelegatingCellMapper {

    private static final String TAG = "f";

    private final Provider<CellMapper> cellProvider;

    @Inject
    public NrCellInfoMapper(CellMapper cellMapper, Provider<CellMapper> cellProvider) {
        super(cellMapper);
        this.cellProvider = cellProvider;
    }

    private CellStrategy mapNr(CellInfoNr nr) {
        // The cast requires the provider's mapper to return an NrCell for _5G; the role starts as
        // UNKNOWN, and identity is applied before signal strength.
        return ((NrCell) cellProvider.get().createCell(CellStrategy.NetworkType2._5G, nr.isRegistered(), CellStrategy.CellRole.UNKNOWN))
                .fromCellIdentity((CellIdentityNr) nr.getCellIdentity())
                .fromSignalStrength((CellSignalStrengthNr) nr.getCellSignalStrength());
    }

    @Override
    public CellStrategy map(Object value) {
        if (value instanceof CellInfoNr) {
            return mapNr((CellInfoNr) value);
        }
        return super.map(value);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        // Besides 5G this also answers 2G and 4G, so whichever of this mapper and the GSM/LTE
        // mapper comes first in the chain chooses those cell classes.
        switch (type) {
            case _2G:
                return new GsmCellBitError(isRegistered, role);
            case _4G:
                return new LteSignalStrengthRssi(isRegistered, role);
            case _5G:
                return new NrCell(isRegistered, role);
            default:
                return super.createCell(type, isRegistered, role);
        }
    }

    @Override
    public CellStrategy mapNrStrength(NrVisitable visitable, Object value) {
        if (value instanceof CellSignalStrengthNr) {
            // The copy receives the sample and is returned; an identity sample is logged first,
            // and any other value is passed to the delegate.
            return ((NrCell) visitable).copy().fromSignalStrength((CellSignalStrengthNr) value);
        } else if (value instanceof CellIdentityNr) {
            CellIdentityNr identity = (CellIdentityNr) value;
            Logs.info(TAG, "Using data cell identity " + identity);
            return ((NrCell) visitable).copy().fromCellIdentity(identity);
        }
        return super.mapNrStrength(visitable, value);
    }
}
