package pl.rendator.rfcore.signal;

import androidx.lifecycle.LiveData;

import javax.inject.Inject;

import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;
import pl.rendator.rfcore.storage.LiveDataTransforms;

/** Provides cellular network information updates through a LiveData object. */
public class CellInfoSource {

    /** Debug TAG. */
    private static final String TAG = "x";

    /** Signal source information returned if there is no telephony service. */
    public static final OperatorInfo EMPTY_INFO = new OperatorInfo(null, null, null);

    /** Our LiveData object that we publish events through. */
    private final LiveData<OperatorInfo> infoLiveData;

    /**
     * Live data object keeping the current carrier information of the active signal source.
     */
    @Inject
    public CellInfoSource(SignalSourceRepository repository, SignalStore signalStore, LiveDataTransforms liveDataTransforms) {
        // Every source change, including a change to null, yields a new OperatorInfo value.
        infoLiveData = liveDataTransforms.map(repository.getSources(), t -> toInfo(t));
        // The derived carrier info is bound into the store's simInfo entry.
        signalStore.bind(signalStore.simInfo, infoLiveData);
    }

    /**
     * A null source maps to the shared EMPTY_INFO, whose three fields are all null.
     */
    private static OperatorInfo toInfo(SignalSource signalSource) {
        // account for possibility of receiving null values
        return signalSource == null ? EMPTY_INFO : new OperatorInfo(signalSource.getSimOperator(),
                signalSource.getSimOperatorName(), signalSource.getSimCountryIso());
    }



    /** Describes the carrier N: sim operator V: simOperatorName C: simCountryIso. */
    public static class OperatorInfo {

        /** Operator code (MCC and MNC). */
        public final String operatorCode;

        /** Operator name. */
        public final String operatorName;

        /** Country code. */
        public final String countryCode;

        /** Basic constructor. */
        public OperatorInfo(String operatorCode, String operatorName, String countryCode) {
            // Values are stored as passed, and any of them may be null.
            this.operatorCode = operatorCode;
            this.operatorName = operatorName;
            this.countryCode = countryCode;
        }
    }
}
