package pl.rendator.rfcore.signal.cell.strength;

import android.annotation.TargetApi;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import pl.rendator.rfcore.signal.SignalStrengthMonitor;

/**
 * API 29 and above: the per-technology parts come from SignalStrength.getCellSignalStrengths().
 */
@TargetApi(29)
public class ModernStrengthProvider implements StrengthProvider {
    private final LiveData<List<Object>> cellStrengths;

    @Inject
    public ModernStrengthProvider(SignalStrengthMonitor monitor) {
        cellStrengths = Transformations.map(monitor.strengthLiveData, strength -> new ArrayList<Object>(strength.getCellSignalStrengths()));
    }

    @Override
    public LiveData<List<Object>> getCellStrengths() {
        return cellStrengths;
    }
}
