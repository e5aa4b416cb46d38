package pl.rendator.rfcore.signal.cell.strength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stamps every per-technology strength of a reading with the time it arrived, so a cell keeps
 * only strengths newer than itself.
 */
@Singleton
public class CellProviderSet {
    private final LiveData<List<SignalStrength2>> strengths;

    @Inject
    public CellProviderSet(StrengthProvider provider) {
        strengths = Transformations.map(provider.getCellStrengths(), values -> stamp(values));
    }

    private static List<SignalStrength2> stamp(List<Object> values) {
        long now = System.currentTimeMillis();
        List<SignalStrength2> result = new ArrayList<>();
        for (Object value : values) {
            result.add(new SignalStrength2(now, value));
        }
        return result;
    }

    public LiveData<List<SignalStrength2>> getStrengths() {
        return strengths;
    }

    /** One per-technology strength (CellSignalStrengthGsm/Wcdma/Lte/Nr) and its arrival time. */
    public static class SignalStrength2 {
        /** Epoch milliseconds. */
        public final long timestamp;
        public final Object value;

        public SignalStrength2(long timestamp, Object value) {
            this.timestamp = timestamp;
            this.value = value;
        }

        @Override
        public String toString() {
            return timestamp + ":" + value;
        }
    }
}
