/*
 * Handles 3G: maps CellInfoWcdma to a new WCDMA cell built through the provider's mapper,
 * refreshes an existing WCDMA cell from a WCDMA signal or identity sample, and creates a WcdmaCell
 * for _3G; everything else is forwarded down the delegate chain.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.wcdma.WcdmaCell;
import pl.rendator.rfcore.signal.wcdma.WcdmaVisitable;

public class WcdmaCellInfoMapper extends DelegatingCellMapper {

    private static final String TAG = "b";
    private final Provider<CellMapper> cellProvider;

    @Inject
    public WcdmaCellInfoMapper(CellMapper cellMapper, Provider<CellMapper> cellProvider) {
        super(cellMapper);
        this.cellProvider = cellProvider;
    }

    private CellStrategy mapWcdma(CellInfoWcdma wcdma) {
        // The cast requires the provider's mapper to yield a WcdmaCell for _3G; the role starts as
        // UNKNOWN, identity is applied, then signal strength.
        return ((WcdmaCell) cellProvider.get().createCell(CellStrategy.NetworkType2._3G,
                wcdma.isRegistered(),
                CellStrategy.CellRole.UNKNOWN))
                .fromCellIdentity(wcdma.getCellIdentity())
                .fromSignalStrength(wcdma.getCellSignalStrength());
    }

    @Override
    public CellStrategy map(Object value) {
        if (value instanceof CellInfoWcdma) {
            return mapWcdma((CellInfoWcdma) value);
        }
        return super.map(value);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        // Only _3G is built here; a _4G request, for example, goes straight to super.createCell.
        switch (type) {
            case _3G:
                return new WcdmaCell(isRegistered, role);
            default:
                return super.createCell(type, isRegistered, role);
        }
    }

    @Override
    public CellStrategy mapWcdmaStrength(WcdmaVisitable visitable, Object value) {
        if (value instanceof CellSignalStrengthWcdma) {
            // The copy receives the sample and is returned; an identity sample is logged first,
            // and any other value, such as a timestamped wrapper, is passed to the delegate.
            return ((WcdmaCell) visitable).copy().fromSignalStrength((CellSignalStrengthWcdma) value);
        } else if (value instanceof CellIdentityWcdma) {
            CellIdentityWcdma identity = (CellIdentityWcdma) value;
            Logs.info(TAG, "Using data cell identity " + identity);
            return ((WcdmaCell) visitable).copy().fromCellIdentity(identity);
        }
        return super.mapWcdmaStrength(visitable, value);
    }
}
