/*
 * Produces one app-wide network type stream by merging three inputs: the raw data-connection type
 * from the current telephony source, the restriction state held by the signal store, and the cell
 * list. An LTE-type reading combined with an allowed restriction state, or any dual cell in the
 * cell list, is reported as NR_NSA; otherwise the raw type passes through. The merged stream, with
 * null mapped to UNKNOWN, is bound into signalStore.locationState. All wiring happens in the
 * constructor, so no call order is needed afterwards.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.rfcore.signal.cellrepo.CellSource;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.storage.LiveDataTransforms;

@Singleton
public class NetworkTypeProvider {

    private static final String TAG = "n";

    private final RatingEvaluator enumHelper;
    private final MediatorLiveData<NetworkType2> networkType;

    @Inject
    public NetworkTypeProvider(SignalSourceRepository signalSource, SignalStore signalStore, RatingEvaluator enumHelper, LiveDataTransforms liveDataTransforms, CellSource cellSource) {
        this.enumHelper = enumHelper;
        // switchMap gives each newly emitted SignalSource its own listener LiveData and drops the
        // one for the previous source.
        LiveData<NetworkType2> dataConnection = Transformations.switchMap(signalSource.getSources(), this::createDataConnectionLiveData);
        // The restriction LiveData is taken from its holder once, here, and both callbacks below
        // keep using this same instance.
        LiveData<RestrictionState> restrictionState = signalStore.dataConnectionState.getValue();
        this.networkType = new MediatorLiveData<>();
        this.networkType.addSource(dataConnection, networkType -> onSourceNetworkType(restrictionState, networkType));
        this.networkType.addSource(restrictionState, restriction -> onRestrictionChanged(dataConnection, restriction));
        this.networkType.addSource(cellSource.getCells(), this::onCellInfoChanged);
        signalStore.bind(signalStore.locationState, liveDataTransforms.map(this.networkType, NetworkTypeProvider::nullToUnknown));
    }

    private LiveData<NetworkType2> createDataConnectionLiveData(SignalSource signalSource) {
        return new PhoneStateLiveData<NetworkType2>(signalSource) {
            @Override
            protected PhoneStateListener createListener() {
                return new PhoneStateListener() {
                    @Override
                    public void onDataConnectionStateChanged(int state, int networkTypeCode) {
                        Logs.info(TAG, "Data connection state changed: " + state + " on " + networkTypeCode);
                        NetworkType2 networkType = NetworkType2.fromCode(networkTypeCode);
                        setValue(networkType);
                    }
                };
            }

            @Override
            protected int getFlagMask() {
                return PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
            }
        };
    }

    private void onSourceNetworkType(LiveData<RestrictionState> restrictionLiveData, NetworkType2 networkType) {
        NetworkType2 effectiveType = isNrNsaActive(networkType, restrictionLiveData.getValue()) ? NetworkType2.NR_NSA : networkType;
        this.networkType.setValue(effectiveType);
    }

    /**
     * This only ever upgrades to NR_NSA. When the restriction stops qualifying, the current value
     * stays as it is until the next raw network type arrives through onSourceNetworkType.
     */
    private void onRestrictionChanged(LiveData<NetworkType2> networkTypeLiveData, RestrictionState restriction) {
        if (isNrNsaActive(networkTypeLiveData.getValue(), restriction)) {
            this.networkType.setValue(NetworkType2.NR_NSA);
        }
    }

    /**
     * Once the value is NR_NSA, the cell list is ignored. Otherwise the first dual cell found
     * switches the value to NR_NSA, and a null or dual-free list changes nothing.
     */
    private void onCellInfoChanged(List<CellStrategy> cellStrategyList) {
        if (networkType.getValue() == NetworkType2.NR_NSA) {
            return;
        }

        if (cellStrategyList == null) {
            return;
        }

        for (CellStrategy cellStrategy : cellStrategyList) {
            if (cellStrategy.isDualCell()) {
                networkType.setValue(NetworkType2.NR_NSA);
                break;
            }
        }
    }

    private boolean isLteType(NetworkType2 networkType) {
        return enumHelper.contains(networkType, NetworkType2.LTE, NetworkType2.LTE_CA);
    }

    /**
     * Both the LTE check and the restriction check must be true. Source updates and restriction
     * updates use this same rule.
     */
    private boolean isNrNsaActive(NetworkType2 networkType, RestrictionState restrictionState) {
        return (isLteType(networkType) && isRestrictionAllowed(restrictionState));
    }

    private boolean isRestrictionAllowed(RestrictionState restrictionState) {
        return enumHelper.contains(restrictionState,
                RestrictionState.NOT_RESTRICTED, RestrictionState.CONNECTED);
    }

    private static NetworkType2 nullToUnknown(NetworkType2 networkType) {
        return networkType == null ? NetworkType2.UNKNOWN : networkType;
    }
}
