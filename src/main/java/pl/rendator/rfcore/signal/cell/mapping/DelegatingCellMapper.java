/*
 * Forms the base of a chain of mappers: each method forwards its arguments unchanged to the next
 * CellMapper. Subclasses override only the cases they recognise and call super for the rest, which
 * lands here and moves one step down. A null delegate ends the chain, so every method then returns
 * null instead of throwing.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cellstrategy.DualCellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellVisitable;
import pl.rendator.rfcore.signal.lte.cell.LteVisitable;
import pl.rendator.rfcore.signal.nr.NrVisitable;
import pl.rendator.rfcore.signal.wcdma.WcdmaVisitable;

public class DelegatingCellMapper implements CellMapper {
    private static final String TAG = "j";

    /**
     * The next mapper in the chain, fixed at construction; it may be null, which every method
     * checks before forwarding.
     */
    private final CellMapper delegate;

    public DelegatingCellMapper(CellMapper delegate) {
        this.delegate = delegate;
    }

    @Override
    public CellStrategy map(Object object) {
        // Checked on each call rather than in the constructor, so a mapper built with no delegate
        // still works as a chain end that answers null to everything.
        if (delegate == null) {
            return null;
        }
        return delegate.map(object);
    }

    @Override
    public CellStrategy mapGsmStrength(GsmCellVisitable gsmVisitable, Object sample) {
        if (delegate == null) {
            return null;
        }
        return delegate.mapGsmStrength(gsmVisitable, sample);
    }

    @Override
    public CellStrategy mapLteStrength(LteVisitable lteVisitable, Object sample) {
        if (delegate == null) {
            return null;
        }
        return delegate.mapLteStrength(lteVisitable, sample);
    }

    @Override
    public CellStrategy mapPair(DualCellStrategy visitable, Object sample) {
        if (delegate == null) {
            return null;
        }
        return delegate.mapPair(visitable, sample);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        if (delegate == null) {
            return null;
        }
        return delegate.createCell(type, isRegistered, role);
    }

    @Override
    public CellStrategy mapNrStrength(NrVisitable nrVisitable, Object sample) {
        if (delegate == null) {
            return null;
        }
        return delegate.mapNrStrength(nrVisitable, sample);
    }

    @Override
    public CellStrategy combine(CellStrategy first, CellStrategy second) {
        if (delegate == null) {
            return null;
        }
        return delegate.combine(first, second);
    }

    @Override
    public CellStrategy mapWcdmaStrength(WcdmaVisitable wcdmaVisitable, Object sample) {
        if (delegate == null) {
            return null;
        }
        return delegate.mapWcdmaStrength(wcdmaVisitable, sample);
    }
}
