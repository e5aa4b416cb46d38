/*
 * Holds the app's shared signals. Each is a named wrapper around a MediatorLiveData that other
 * components feed through bind. The constructor reflects over the declared fields, keeps every
 * field whose declared type accepts a Signal, names it from the field name, and lists it in
 * signals for findSignal. collectValues groups the signals' LiveData into a GroupedLiveData.
 * toJson writes chosen signals into one JSONObject, and subclasses shape lists, enums, cells,
 * operator info and NR status.
 */
package pl.rendator.rfcore.signal;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.n.Reflections;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.signal.CellInfoSource.OperatorInfo;
import pl.rendator.rfcore.signal.ServiceStateMonitor.NrStatus;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType2;
import pl.rendator.rfcore.storage.GroupedLiveData;

@Singleton
public class SignalStore {

    /**
     * Each field name becomes its signal's name, so renaming a field changes the JSON keys and the
     * findSignal lookups.
     */
    public final Signal<Integer> signalLevel = new Signal<>();
    public final Signal<ServiceState2> serviceState = new EnumSignal<>();
    public final Signal<Integer> cellId = new Signal<>();
    public final Signal<Boolean> roaming = new Signal<>();
    public final Signal<Integer> networkType = new Signal<>();
    public final Signal<NrStatus> nrState = new NrStatusSignal();
    public final Signal<RestrictionState> dataConnectionState = new EnumSignal<>();
    public final Signal<Boolean> screenOn = new Signal<>();
    public final Signal<Boolean> airplaneMode = new Signal<>();
    public final Signal<Boolean> wifiEnabled = new Signal<>();
    public final Signal<String> connectionExtraInfo = new Signal<>();
    public final Signal<Integer> frequency = new Signal<>();
    public final Signal<Integer> physicalCellId = new Signal<>();
    public final Signal<Long> timestamp = new Signal<>();
    public final Signal<List<CellStrategy>> cellInfos = new CellInfoListSignal();
    public final Signal<List<CellStrategy>> neighbourCellInfos = new CellInfoListSignal();
    public final Signal<CellStrategy> servingCellInfo = new CellInfoSignal();
    public final Signal<OperatorInfo> simInfo = new OperatorInfoSignal();
    public final Signal<ParseUser> user = new Signal<>();
    public final Signal<NetworkType2> locationState = new EnumSignal<>();
    public final Signal<ConnectionType2> deviceInfo = new EnumSignal<>();
    public final Signal<ConnectionState> locationInfo = new EnumSignal<>();

    /**
     * All field initializers run before the constructor body, so reflection already sees non-null
     * Signal values.
     */
    public final List<Signal<?>> signals;

    @Inject
    public SignalStore(Reflector reflector) {
        signals = createSignals(reflector);
    }

    private List<Signal<?>> createSignals(Reflector reflector) {
        List<Signal<?>> signals = new ArrayList<>();
        Field[] fields = reflector.getDeclaredFields(SignalStore.this.getClass());
        if (fields == null) {
            return signals;
        }
        for (Field f : fields) {
            Class<?> type = f.getType();
            // This tests the field's declared type. Every Signal field here is declared as
            // Signal<...>, even those holding subclass instances, so all of them pass, while the
            // list field and the String tag do not.
            if (type.isAssignableFrom(Signal.class)) {
                // A field that reads as null is logged and skipped; the scan goes on.
                Signal signal = Reflections.getFieldValueAs(f, this, Signal.class);
                if (signal == null) {
                    Logs.error(LOG_TAG, "Error adding " + f.getName());
                } else {
                    signal.setName(f.getName());
                    signals.add(signal);
                }
            }
        }
        return signals;
    }

    private static final String LOG_TAG = "SignalStore";

    /**
     * The group is fed by each signal's mediator, so it follows the signal even before anything is
     * bound to it.
     */
    public static GroupedLiveData collectValues(Iterable<Signal<?>> signals) {
        GroupedLiveData grouped = new GroupedLiveData();
        for (Signal<?> s : signals) {
            grouped.addSource(s.getValue());
        }
        return grouped;
    }

    public static GroupedLiveData collectValuesArray(Signal<?>... signals) {
        GroupedLiveData grouped = new GroupedLiveData();
        for (Signal<?> s : signals) {
            grouped.addSource(s.getValue());
        }
        return grouped;
    }

    /**
     * Each signal writes its own keys. A signal that throws JSONException is logged and skipped,
     * and the others still go into the result.
     */
    public JSONObject toJson(Signal<?>[] signals) {
        JSONObject result = new JSONObject();
        for (Signal<?> s : signals) {
            try {
                s.toJSON(result);
            } catch (JSONException e) {
                Logs.debug(LOG_TAG, "Error converting signal " + s.getName() + " to JSON " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Linear match on the stored name; for example, the field cellId is found under cellid.
     * Returns null when no name matches.
     */
    public Signal<?> findSignal(String field) {
        for (Signal<?> s : signals) {
            if (s.name.equals(field)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Adds data as another source of the signal's mediator; with several sources bound, the latest
     * emission from any of them wins.
     */
    public <T> void bind(Signal<T> signal, LiveData<T> data) {
        signal.setValue(data);
    }

    static public class Signal<T> {

        /**
         * The mediator object never changes, so observers can subscribe before anything is bound.
         */
        private final MediatorLiveData<T> value = new MediatorLiveData<>();
        private String name;

        private void setName(String name) {
            this.name = toCamelCase(name);
        }

        private void setValue(LiveData<T> value) {
            // When the mediator already has active observers, the source's current value, possibly
            // null, is also posted to it.
            this.value.addSource(value, this.value::setValue);
            if (this.value.hasActiveObservers()) {
                this.value.postValue(value.getValue());
            }
        }

        /**
         * Lowercases the whole name, splits on underscores, drops empty parts and capitalises each
         * part after the first. SERVICE_STATE gives serviceState, while cellId gives cellid.
         */
        private String toCamelCase(String value) {
            StringBuilder result = new StringBuilder();
            String[] parts = value.toLowerCase().split("_");
            for (String part : parts) {
                String p = part.trim();
                if (p.length() != 0) {
                    if (result.length() != 0) {
                        p = p.substring(0, 1).toUpperCase() + p.substring(1);
                    }
                    result.append(p);
                }
            }
            return result.toString();
        }

        public String getName() {
            return name;
        }

        public LiveData<T> getValue() {
            return value;
        }

        public void toJSON(JSONObject result) throws JSONException {
            // Puts the raw value under the signal name. With org.json, putting null removes the
            // key instead of storing null.
            result.put(name, value.getValue());
        }

        @Override
        public String toString() {
            return name + ":" + value.getValue() + "\n";
        }
    }

    static private class CellInfoListSignal extends Signal<List<CellStrategy>> {

        @Override
        public void toJSON(JSONObject result) throws JSONException {
            // Always writes an array, which is empty when no list is set; null entries are
            // skipped.
            JSONArray cellArray = new JSONArray();
            List<CellStrategy> cells = getValue().getValue();
            if (cells != null) {
                for (CellStrategy cell : cells) {
                    if (cell == null) {
                        continue;
                    }
                    cellArray.put(cell.toJson());
                }
            }
            result.put(getName(), cellArray);
        }
    }

    static private class OperatorInfoSignal extends Signal<OperatorInfo> {

        @Override
        public void toJSON(JSONObject result) throws JSONException {
            OperatorInfo simInfo = getValue().getValue();
            if (simInfo == null) {
                return;
            }
            // Writes three fixed keys instead of the signal name, and writes nothing when no
            // operator info is set.
            result.put("simOperator", simInfo.operatorCode);
            result.put("simCountryIso", simInfo.countryCode);
            result.put("simOperatorName", simInfo.operatorName);
        }
    }

    static private class CellInfoSignal extends Signal<CellStrategy> {

        @Override
        public void toJSON(JSONObject result) throws JSONException {
            CellStrategy value = getValue().getValue();
            // When no cell is set, null is passed to put, which removes the key.
            JSONObject cell = value == null ? null : value.toJson();
            result.put(getName(), cell);
        }
    }

    static private class EnumSignal<T extends Enum> extends Signal<T> {

        @Override
        public void toJSON(JSONObject result) throws JSONException {
            T value = getValue().getValue();
            if (value == null) {
                return;
            }
            // Stores the constant's name, such as IN_SERVICE, not its numeric code.
            result.put(getName(), value.name());
        }

    }

    static private class NrStatusSignal extends Signal<NrStatus> {

        @Override
        public void toJSON(JSONObject result) throws JSONException {
            NrStatus nr = getValue().getValue();
            if (nr == null) {
                return;
            }
            // Writes four flat keys from the status, and writes none of them when no status is
            // set.
            result.put("isDcNrRestricted", nr.isDcNrRestricted);
            result.put("isEnDcAvailable", nr.isEnDcAvailable);
            result.put("isNrAvailable", nr.isNrAvailable);
            result.put("isUsingCarrierAggregation", nr.isUsingCarrierAggregation);
        }
    }
}
