/*
 * Acts as the last stop for requests no specialised mapper handled. It logs and returns null for
 * unknown raw objects and cell types, re-applies timestamped strength samples when they are newer,
 * updates one side of a dual cell, and builds dual cells. The Provider is read on each call, so
 * re-applied values travel through the full mapper it returns rather than through this object
 * alone.
 */
package pl.rendator.rfcore.signal.cell.mapping;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cellstrategy.DualCellStrategy;
import pl.rendator.rfcore.signal.gsm.cell.GsmCellVisitable;
import pl.rendator.rfcore.signal.lte.cell.LteVisitable;
import pl.rendator.rfcore.signal.nr.NrVisitable;
import pl.rendator.rfcore.signal.wcdma.WcdmaVisitable;
import pl.rendator.rfcore.signal.cell.strength.CellProviderSet;

public class FallbackCellMapper implements CellMapper {
    private static final String TAG = "h";
    private final Provider<CellMapper> provider;

    @Inject
    public FallbackCellMapper(Provider<CellMapper> provider) {
        this.provider = provider;
    }

    /**
     * Logs both type names at debug level and returns null, the shared result meaning no update.
     */
    private CellStrategy logUnsupported(Object cell, Object object) {
        Logs.debug(TAG, "Cannot update " + typeName(cell) + " with " + typeName(object));
        return null;
    }

    private CellStrategy applyOrLog(CellStrategy cell, Object value) {
        if (value instanceof CellProviderSet.SignalStrength2) {
            return applyStrength(cell, (CellProviderSet.SignalStrength2) value);
        }
        return logUnsupported(cell, value);
    }

    private CellStrategy applyStrength(CellStrategy cell, CellProviderSet.SignalStrength2 strength) {
        // A strength of Integer.MAX_VALUE counts as no reading yet, so any sample applies;
        // otherwise the sample must be strictly newer. For example, createdAt 1000 with timestamp
        // 1500 applies, while timestamp 1000 or 900 is logged and yields null.
        if (cell.getSignalStrength() == Integer.MAX_VALUE || cell.getCreatedAt() < strength.timestamp) {
            Logs.info(TAG, "Strength info newer - applying");
            // Hands only the unwrapped value back to the cell's accept with a mapper from the
            // provider, so the inner value gets a second pass instead of being read here.
            return cell.accept(provider.get(), strength.value);
        }
        return logUnsupported(cell, strength);
    }

    private String typeName(Object cell) {
        if (cell == null) {
            return "null";
        }
        return cell.getClass().getSimpleName();
    }

    @Override
    public CellStrategy map(Object object) {
        Logs.debug(TAG, "Unknown cell info type " + typeName(object));
        return null;
    }

    @Override
    public CellStrategy mapGsmStrength(GsmCellVisitable gsmVisitable, Object sample) {
        return applyOrLog(gsmVisitable, sample);
    }

    @Override
    public CellStrategy mapLteStrength(LteVisitable lteVisitable, Object sample) {
        return applyOrLog(lteVisitable, sample);
    }

    @Override
    public CellStrategy mapPair(DualCellStrategy visitable, Object sample) {
        // first try to update the current cell
        CellStrategy update = visitable.current.accept(provider.get(), sample);
        // Current wins when both sides could accept the sample: the primary is then kept as it was
        // and is never offered the sample.
        if (update != null) {
            return new DualCellStrategy(update, visitable.primary);
        }
        // then update the primary cell
        update = visitable.primary.accept(provider.get(), sample);
        if (update != null) {
            return new DualCellStrategy(visitable.current, update);
        }
        // Neither side accepted, so the pair itself is tried as a timestamped strength sample,
        // which otherwise ends in a logged null.
        return applyOrLog(visitable, sample);
    }

    @Override
    public CellStrategy createCell(CellStrategy.NetworkType2 type, boolean isRegistered, CellStrategy.CellRole role) {
        Logs.debug(TAG, "Unknown cell type " + type);
        return null;
    }

    @Override
    public CellStrategy mapNrStrength(NrVisitable nrVisitable, Object sample) {
        return applyOrLog(nrVisitable, sample);
    }

    @Override
    public CellStrategy combine(CellStrategy first, CellStrategy second) {
        // Pairs the two cells without null checks, first as the current side and second as the
        // primary, the same order mapPair uses when it rebuilds a pair.
        return new DualCellStrategy(first, second);
    }

    @Override
    public CellStrategy mapWcdmaStrength(WcdmaVisitable wcdmaVisitable, Object sample) {
        return applyOrLog(wcdmaVisitable, sample);
    }
}
