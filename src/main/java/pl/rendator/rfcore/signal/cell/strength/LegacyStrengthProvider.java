package pl.rendator.rfcore.signal.cell.strength;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import pl.rendator.rfcore.n.Reflections;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.signal.SignalStrengthMonitor;

/**
 * Below API 29: the per-technology parts are read from the SignalStrength fields that hold a
 * CellSignalStrength. A platform without such fields gives an empty list.
 */
public class LegacyStrengthProvider implements StrengthProvider {
    private final Reflector reflector;
    private final LiveData<List<Object>> cellStrengths;

    @Inject
    public LegacyStrengthProvider(SignalStrengthMonitor monitor, Reflector reflector) {
        this.reflector = reflector;
        cellStrengths = Transformations.map(monitor.strengthLiveData, strength -> read(strength));
    }

    private List<Object> read(SignalStrength strength) {
        List<Object> result = new ArrayList<>();
        Field[] fields = reflector.getDeclaredFields(SignalStrength.class);
        if (fields == null) {
            return result;
        }
        for (Field field : fields) {
            if (CellSignalStrength.class.isAssignableFrom(field.getType())) {
                Object value = Reflections.getFieldValue(field, strength);
                if (value != null) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    @Override
    public LiveData<List<Object>> getCellStrengths() {
        return cellStrengths;
    }
}
