/*
 * Merges cell lists, signal strengths, the service-state cell identity and the network type into
 * one observable cell list. From that list it derives a short history and a single registered
 * cell, then binds them and two values taken from the registered cell into SignalStore. Incoming
 * cell lists first pass through applyNetworkMode, which may insert a combined 5G cell. The
 * mediator from mergeCells then layers the latest strengths and identity onto them. Strength or
 * identity updates patch the mediator's current value and emit only when a new list instance comes
 * back, so the apply methods return their input unchanged when nothing was modified.
 */
package pl.rendator.rfcore.signal.cell;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.ServiceStateMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cellrepo.CellSource;
import pl.rendator.rfcore.signal.cell.strength.CellProviderSet;
import pl.rendator.rfcore.storage.LiveDataTransforms;

@Singleton
public class CellRepository {

    @NonNull
    final public LiveData<List<CellStrategy>> cells;

    /**
     * Holds up to ten recent cells across all emissions of cells, newest first. A repeated cell is
     * moved to the front instead of being duplicated.
     */
    @NonNull
    final public LiveData<List<CellStrategy>> history;

    @NonNull
    final public LiveData<CellStrategy> registeredCell;

    /**
     * Builds the synthetic 5G cell and is handed to each cell's accept when strengths and identity
     * are applied.
     */
    @NonNull
    private final CellMapper cellSource;

    private final LiveDataTransforms transformer;

    private static final String TAG = "b";

    @Inject
    public CellRepository(
            @NonNull SignalStore store,
            @NonNull CellMapper mapper,
            @NonNull CellSource analyzer,
            @NonNull CellProviderSet strategy,
            LiveDataTransforms transformer,
            ServiceStateMonitor serviceState
    ) {
        this.cellSource = mapper;
        this.transformer = transformer;
        LiveData<Object> dataCellIdentity = serviceState.cellIdentity;
        // locationState's value is itself a LiveData of the network type. It is read once here, so
        // if that inner LiveData is later replaced, the change is not followed.
        LiveData<NetworkType2> currentNetworkType = store.locationState.getValue();
        LiveData<List<CellProviderSet.SignalStrength2>> cellStrength = strategy.getStrengths();
        LiveData<List<CellStrategy>> cellStrategies = analyzer.getCells();
        cells = mergeCells(cellStrategies, cellStrength, dataCellIdentity,currentNetworkType);

        history = transformer.map(cells, new Function<List<CellStrategy>, List<CellStrategy>>() {
            // resetOnChange is false, so this list is never cleared on a network-type change; it
            // only reorders and caps at ten entries.
            final private LinkedList<CellStrategy> accumulator = new BoundedCellList(false, 10);
            @Override
            public List<CellStrategy> apply(List<CellStrategy> input) {
                if (input == null) return accumulator;
                // Walking backwards with addFirst keeps the input's order at the front. For [A,
                // B], B is inserted first and then A ahead of it, giving [A, B, older...]. A null
                // input instead re-emits the list unchanged.
                for (int i = input.size() - 1; i >= 0; i--) {
                    accumulator.addFirst(input.get(i));
                }
                return accumulator;
            }
        });

        registeredCell = transformer.map(cells, new Function<List<CellStrategy>, CellStrategy> () {
            private boolean isStronger(CellStrategy current, CellStrategy cell) {
                // A null current always loses. Otherwise the new cell wins only with a strictly
                // greater strength, so ties keep the earlier cell, and a new strength of
                // Integer.MAX_VALUE never wins.
                int newStrength = cell.getSignalStrength();
                return current == null || (newStrength != Integer.MAX_VALUE && newStrength > current.getSignalStrength());
            }

            private boolean isBetter(CellStrategy current, CellStrategy cell) {
                // Any cell beats none, and a dual cell beats a single one. Once a dual cell is
                // held, a single cell never replaces it. Between two dual cells only their primary
                // strengths are compared; between two single cells plain strength decides.
                if (current == null) return true;
                if (!current.isDualCell()) {
                    if (cell.isDualCell()) return true; // prefer combined over single
                    return isStronger(current, cell);
                } else {
                    if (!cell.isDualCell()) return false; // previous was a dual, new is single-cell, do not change
                    // there are 2 dual cells: old and new, compare main cells; the secondary cell is considered fake
                    return isStronger(current.getPrimaryCell(), cell.getPrimaryCell());
                }
            }

            @Override
            public CellStrategy apply(List<CellStrategy> input) {
                // Only registered cells compete, in list order. With none registered the result is
                // null, and the bound timestamp and cell id then become null too.
                if (input == null) return null;
                CellStrategy cell = null;
                for (CellStrategy current : input) {
                    if (current.isRegistered() && isBetter(cell, current)) {
                        cell = current;
                    }
                }
                Logs.info(TAG, "Registered cell: " + ((cell == null) ? "unknown" : cell.toString()));
                return cell;
            }
        });

        store.bind(store.timestamp, transformer.map(registeredCell, CellRepository::getCellKey));
        store.bind(store.physicalCellId, transformer.map(registeredCell, CellRepository::getCellId));

        store.bind(store.cellInfos, cells);

        store.bind(store.neighbourCellInfos, history);
        store.bind(store.servingCellInfo, registeredCell);
    }

    private static Long getCellKey(CellStrategy cell) {
        return (cell == null) ? null : cell.getTimeOffset();
    }

    private static Integer getCellId(CellStrategy cell) {
        return (cell == null) ? null : cell.getCellId();
    }

    /**
     * A raw LinkedList that caps its length at maxSize by dropping the tail, and can optionally
     * clear itself when a cell's network type differs from the last one seen. add and addFirst are
     * rerouted so every insertion is capped.
     */
    private static class BoundedCellList extends LinkedList {
        private final int maxSize;
        private final boolean resetOnChange;

        private CellStrategy.NetworkType2 lastRat = null;

        private BoundedCellList(boolean resetOnChange, int maxSize) {
            this.maxSize = maxSize;
            this.resetOnChange = resetOnChange;
        }

        private void trim() {
            // Each insertion grows the list by at most one, so removing a single tail element
            // keeps the size at maxSize. A maxSize of zero or less disables the cap.
            if (maxSize > 0 &&  size() > maxSize) {
                removeLast();
            }
        }

        private void resetOnRatChange(CellStrategy newCell) {
            CellStrategy.NetworkType2 ratType = newCell.getNetworkType();
            if (resetOnChange && ratType != lastRat) {
                lastRat = ratType;
                clear();
            }
        }

        public void moveToFront(CellStrategy newCell) {
            resetOnRatChange(newCell);
            // remove(Object) drops the first equal entry, so a cell already present moves to the
            // front rather than appearing twice.
            this.remove(newCell);
            super.addFirst(newCell);
            trim();
        }

        @Override
        public boolean add(Object o) {
            return addOrReplace((CellStrategy)o);
        }

        @Override
        public void addFirst(Object o) {
            moveToFront((CellStrategy)o);
        }

        public boolean addOrReplace(CellStrategy newCell) {
            resetOnRatChange(newCell);
            // An equal entry is replaced in place and keeps its position; otherwise the cell is
            // prepended. The method always returns true.
            int index = indexOf(newCell);
            if (index < 0) {
                super.addFirst(newCell);
            } else {
                super.set(index, newCell);
            }
            trim();
            return true;
        }
    }

    private static void onModeChanged(NetworkType2 mode) {
        // NO OP
    }

    private List filterByMode(LiveData location, List input) {
        // A null network-type value passes through applyNetworkMode unchanged, since it is not
        // NR_NSA.
        return applyNetworkMode((NetworkType2)location.getValue(), input);
    }

    private LiveData<List<CellStrategy>> mergeCells(
            @NonNull LiveData<List<CellStrategy>> cellStrategies,
            @NonNull LiveData<List<CellProviderSet.SignalStrength2>> cellStrength,
            @NonNull LiveData<Object> serviceState,
            @NonNull LiveData<NetworkType2> networkType
            ) {
        // The network type is read only when a cell list arrives, so a mode change on its own does
        // not refilter. The no-op source below just keeps networkType observed while result is
        // active.
        LiveData<List<CellStrategy>> filtered = transformer.map(cellStrategies, list -> filterByMode(networkType, list));
        MediatorLiveData<List<CellStrategy>> result = new MediatorLiveData<>();
        result.addSource(networkType, (NetworkType2 mode) -> onModeChanged(mode));
        result.addSource(serviceState, (Object state) -> updateCellsWithIdentity(result, serviceState, state));
        result.addSource(cellStrength, (List<CellProviderSet.SignalStrength2> signals) -> updateCells(result, signals));
        // A new cell list gets the latest strengths first and then the latest identity, and is
        // always emitted. The strength and identity sources only patch whatever result currently
        // holds, which is null before the first list arrives.
        result.addSource(filtered, (List<CellStrategy> cells) -> updateCellsWithStrength(result, cellStrength, serviceState, cells));
        return result;
    }

    private void updateCellsWithStrength(MediatorLiveData<List<CellStrategy>> result, LiveData<List<CellProviderSet.SignalStrength2>> strength, LiveData<Object> state, List<CellStrategy> list) {
        result.setValue(applyIdentity(applyStrength(list, strength.getValue()), state.getValue()));
    }

    private void updateCellsWithIdentity(MediatorLiveData<List<CellStrategy>> result, LiveData<Object> state,Object value) {
        List<CellStrategy> current = result.getValue();
        List<CellStrategy> modified = applyIdentity(current, state.getValue());
        if (current != modified) {
            result.setValue(modified);
        }
    }

    private void updateCells(
            MediatorLiveData<List<CellStrategy>> result,
            List<CellProviderSet.SignalStrength2> table) {
        List<CellStrategy> current = result.getValue();
        // Strengths are reapplied on top of the current merged list, which may already carry
        // earlier ones. A reference-equal result means no cell accepted a signal, so nothing is
        // emitted.
        List<CellStrategy> modified = applyStrength(current, table);
        if (current != modified) {
            result.setValue(modified);
        }
    }

    protected List<CellStrategy> applyNetworkMode(NetworkType2 networkType2, List<CellStrategy> list) {
        if (networkType2 != NetworkType2.NR_NSA || list == null) return list;
        CellStrategy primary = null;
        for (CellStrategy cell : list) {
            if (cell.isDualCell()) return list; // already dual, no changes
            if (!cell.isRegistered()) continue;
            primary = cell; // remember the last registered cell
        }
        if (primary == null) return list; // no primary cell, do nothing with secondary
        // The combined cell goes right after the primary. For [A registered, B, C registered] the
        // primary is C, and the output is [A, B, C, combined(5G, C)]; the input list is left as it
        // was.
        List<CellStrategy> result = new ArrayList<>();
        for (CellStrategy cell : list) {
            result.add(cell);
            if (cell == primary) {
                Logs.info(TAG, "Adding fake 5G cell for " + cell);
                CellStrategy _5g = cellSource.createCell(CellStrategy.NetworkType2._5G, false, CellStrategy.CellRole.SECONDARY);
                result.add(cellSource.combine(_5g, primary));
            }
        }
        return result;
    }

    protected List<CellStrategy> applyStrength(List<CellStrategy> list, List<CellProviderSet.SignalStrength2> signals) {
        boolean modified = false;
        Logs.info(TAG, "Updating cell strength with " + signals);
        if (list == null || signals == null) return list;
        List<CellStrategy> result = new ArrayList<>();
        for (CellStrategy current : list) {
            if (current.isRegistered()) {
                CellStrategy newCell = current;
                // Signals are offered in order, and each accepted result is the cell the next
                // signal is offered to, so several signals can refine one cell. A null from accept
                // means that signal did not apply.
                for (CellProviderSet.SignalStrength2 strength : signals) {
                    Logs.info(TAG, "Trying to apply " + strength);
                    CellStrategy updated = newCell.accept(cellSource, strength);
                    if (updated != null) {
                        newCell = updated;
                        modified = true;
                    }
                }
                if (newCell != current) {
                    current = newCell;
                }
            }
            result.add(current);
        }
        return (modified) ? result : list;
    }

    protected List<CellStrategy> applyIdentity(List<CellStrategy> list, Object info) {
        boolean modified = false;
        Logs.info(TAG, "Updating dataCellIdentity with " + info);
        if (list == null || info == null) return list;
        List<CellStrategy> result = new ArrayList<>();
        for (CellStrategy current : list) {
            if (current.isRegistered()) {
                // A null from accept leaves the cell as it was. Cells that are not registered are
                // never offered the identity.
                CellStrategy newCell = current.accept(cellSource, info);
                if (newCell != null) {
                    current = newCell;
                    modified = true;
                }
            }
            result.add(current);
        }
        return (modified) ? result : list;
    }
}
