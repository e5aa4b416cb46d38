/*
 * Defines the fixed set of typed storage columns for a SignalReport, each an anonymous subclass
 * that knows how to pull its value out of a report and how to put a stored value back into one.
 * Every column is created through register during class initialisation, which records it in a
 * list, later copied into registered, and in a name map that fromNames uses to turn a JSON array
 * of names into columns. Values move one column at a time: readFrom takes a value from a
 * CursorGetter and writes it into the report, while writeTo reads it from the report and hands it
 * to a ValueSetter. Enum-valued fields are stored as their integer codes and rebuilt with
 * fromCode, JSON fields are stored as text, and the rest pass straight through the report's value
 * accessors.
 */
package pl.rendator.rfcore.e.column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.rfcore.signal.ServiceState2;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType2;

public abstract class SignalColumn<TRaw> extends Column<TRaw> {

    /**
     * Static initialisers run in textual order, so this list and the map below must stay declared
     * above every column field; otherwise register would run against a null collection while the
     * first column is being created.
     */
    private static final List<SignalColumn<?>> registry = new ArrayList<>();
    /**
     * Keyed by the name string passed to each constructor, not by the Java field name; HashMap
     * lookups are case-sensitive, so fromNames only matches a name spelled exactly as that
     * constructor argument.
     */
    private static final Map<String, SignalColumn<?>> byName = new HashMap<>();

    /**
     * Returns its argument so that a field initialiser can create, register and assign a column in
     * one expression. The list keeps declaration order. If two columns ever shared a name, both
     * would stay in the list but the map would keep only the later one.
     */
    private static <T> SignalColumn<T> register(SignalColumn<T> column) {
        registry.add(column);
        byName.put(column.getName(), column);
        return column;
    }

    /**
     * Any call from outside first triggers class initialisation, so every column is already in the
     * map by the time this loop runs. Result order follows the input and repeats are kept:
     * ["date", "", "nope", "date"] yields [date, date], and an empty array yields an empty result.
     */
    public static SignalColumn<?>[] fromNames(JSONArray names) {
        List<SignalColumn<?>> columns = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            // optString gives an empty string for a JSON null and the toString of any other
            // non-string entry, so an entry such as 5 becomes "5" and simply matches no column.
            String name = names.optString(i);
            if (name.isEmpty()) {
                continue;
            }
            SignalColumn<?> col = byName.get(name);
            // Unknown names are dropped without any error, so a caller cannot tell from the result
            // alone which requested names were missing.
            if (col != null) {
                columns.add(col);
            }
        }
        return columns.toArray(new SignalColumn<?>[columns.size()]);
    }

    /**
     * Registered, so it appears in registered and can be picked by fromNames, but it is left out
     * of ordered. It contributes null when a report is written out and discards whatever the
     * cursor supplies, so a report never carries a row id through this class.
     */
    public static final SignalColumn<Long> rowId = register(new SignalColumn<Long>("_id", ColumnType.LONG, "primary key autoincrement") {
        @Override
        protected Long readValue(SignalReport it) {
            return null;
        }

        @Override
        protected void writeValue(SignalReport it, Long value) {
        }
    });

    /**
     * The only column besides the row id that passes a constraint, here "not null", to Column.
     */
    public static final SignalColumn<Long> date = register(new SignalColumn<Long>("date", ColumnType.LONG, "not null") {
        @Override
        protected Long readValue(SignalReport it) {
            return it.getAcquiredAt();
        }

        @Override
        protected void writeValue(SignalReport it, Long value) {
            // The report stores a primitive time, so a null from storage becomes 0 rather than
            // failing on unboxing.
            it.setAcquiredAt(value == null ? 0L : value);
        }
    });

    /**
     * The location columns below pass null through in both directions, unlike date, so a missing
     * fix is kept as null rather than turned into 0.
     */
    public static final SignalColumn<Long> posDate = register(new SignalColumn<Long>("posDate", ColumnType.LONG) {
        @Override
        protected Long readValue(SignalReport it) {
            return it.getLocation().getFixTime().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Long value) {
            it.getLocation().getFixTime().setRawValue(value);
        }
    });

    public static final SignalColumn<Double> posLatitude = register(new SignalColumn<Double>("posLatitude", ColumnType.REAL) {
        @Override
        protected Double readValue(SignalReport it) {
            return it.getLocation().getLatitude().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Double value) {
            it.getLocation().getLatitude().setRawValue(value);
        }
    });

    public static final SignalColumn<Double> posLongitude = register(new SignalColumn<Double>("posLongitude", ColumnType.REAL) {
        @Override
        protected Double readValue(SignalReport it) {
            return it.getLocation().getLongitude().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Double value) {
            it.getLocation().getLongitude().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> posAccuracy = register(new SignalColumn<Integer>("posAccuracy", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getLocation().getAccuracy().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Integer value) {
            it.getLocation().getAccuracy().setRawValue(value);
        }
    });

    /**
     * Both mock flags are separate nullable Booleans; a null is stored and restored as is.
     */
    public static final SignalColumn<Boolean> posIsMock = register(new SignalColumn<Boolean>("posIsMock", ColumnType.BOOLEAN) {
        @Override
        protected Boolean readValue(SignalReport it) {
            return it.getLocation().getFromMock().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Boolean value) {
            it.getLocation().getFromMock().setRawValue(value);
        }
    });

    public static final SignalColumn<Boolean> posMockEnabled = register(new SignalColumn<Boolean>("posMockEnabled", ColumnType.BOOLEAN) {
        @Override
        protected Boolean readValue(SignalReport it) {
            return it.getLocation().getMockEnabled().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Boolean value) {
            it.getLocation().getMockEnabled().setRawValue(value);
        }
    });

    public static final SignalColumn<String> netCountry = register(new SignalColumn<String>("netCountry", ColumnType.TEXT) {
        @Override
        protected String readValue(SignalReport it) {
            return it.getNetwork().getNetworkCountryIso().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, String value) {
            it.getNetwork().getNetworkCountryIso().setRawValue(value);
        }
    });

    public static final SignalColumn<String> netOperator = register(new SignalColumn<String>("netOperator", ColumnType.TEXT) {
        @Override
        protected String readValue(SignalReport it) {
            return it.getNetwork().getNetworkOperator().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, String value) {
            it.getNetwork().getNetworkOperator().setRawValue(value);
        }
    });

    /**
     * Stored as the enum's integer code; reading unwraps the code from the enum, and writing
     * rebuilds the enum with NetworkType2.fromCode, so the stored number is all that survives a
     * round trip.
     */
    public static final SignalColumn<Integer> netType = register(new SignalColumn<Integer>("netType", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getNetwork().getNetworkType().getValue().code;
        }

        @Override
        protected void writeValue(SignalReport it, Integer value) {
            it.getNetwork().getNetworkType().setRawValue(NetworkType2.fromCode(value));
        }
    });

    public static final SignalColumn<Boolean> netIsRoaming = register(new SignalColumn<Boolean>("netIsRoaming", ColumnType.BOOLEAN) {
        @Override
        protected Boolean readValue(SignalReport it) {
            return it.getNetwork().isRoaming().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Boolean value) {
            it.getNetwork().isRoaming().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> netCallState = register(new SignalColumn<Integer>("netCallState", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getNetwork().getCallState().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Integer value) {
            it.getNetwork().getCallState().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> netDataActivity = register(new SignalColumn<Integer>("netDataActivity", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getNetwork().getDataActivity().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Integer value) {
            it.getNetwork().getDataActivity().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> netDataState = register(new SignalColumn<Integer>("netDataState", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getNetwork().getDataState().getValue();
        }

        @Override
        protected void writeValue(SignalReport it, Integer value) {
            it.getNetwork().getDataState().setRawValue(value);
        }
    });

    /**
     * Same code round trip as netType, but this enum exposes its number through getCode() where
     * the others use a code field.
     */
    public static final SignalColumn<Integer> netConnectionState = register(new SignalColumn<Integer>("netConnectionState", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getNetwork().getConnectionState().getValue().getCode();
        }

        @Override
        protected void writeValue(SignalReport it, Integer value) {
            it.getNetwork().getConnectionState().setRawValue(ConnectionState.fromCode(value));
        }
    });

    /**
     * Stored through ConnectionType2's code, and rebuilt with ConnectionType2.fromCode when a row
     * is loaded.
     */
    public static final SignalColumn<Integer> netConType = register(new SignalColumn<Integer>("netConType", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getNetwork().getConnectionType().getValue().code;
        }

        @Override
        protected void writeValue(SignalReport it, Integer value) {
            it.getNetwork().getConnectionType().setRawValue(ConnectionType2.fromCode(value));
        }
    });

    /**
     * Stored through ServiceState2's code, and rebuilt with ServiceState2.fromCode when a row is
     * loaded.
     */
    public static final SignalColumn<Integer> netServiceState = register(new SignalColumn<Integer>("netServiceState", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getNetwork().getServiceState().getValue().code;
        }

        @Override
        protected void writeValue(SignalReport it, Integer value) {
            it.getNetwork().getServiceState().setRawValue(ServiceState2.fromCode(value));
        }
    });

    public static final SignalColumn<String> netSubscriberId = register(new SignalColumn<String>("netSubscriberId", ColumnType.TEXT) {
        @Override
        protected String readValue(SignalReport it) {
            // The value is fetched before the configuration check, and the configuration is read
            // again on every call, so a change in RemoteConfig applies from the next row written.
            String imsi = it.getNetwork().getSubscriberId().getValue();
            // The subscriber id is only stored when the configuration allows it
            if (RemoteConfig.getInstance().getState().isSubscriberIncluded()) return imsi;
            // When the configuration excludes the subscriber id the column holds an empty string,
            // not null; a row stored that way loads back into the report as "".
            return "";
        }

        @Override
        protected void writeValue(SignalReport it, String value) {
            // Loads whatever text was stored, so it restores the empty string written while the id
            // was excluded.
            it.getNetwork().getSubscriberId().setRawValue(value);
        }
    });

    /**
     * The signal columns store the report's numbers unchanged as nullable Integers; no unit
     * conversion happens in this class.
     */
    public static final SignalColumn<Integer> sigCdmaDbm = register(new SignalColumn<Integer>("sigCdmaDbm", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getCdmaRssi().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getCdmaRssi().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigCdmaEcio = register(new SignalColumn<Integer>("sigCdmaEcio", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            // Reads the raw value, the same one setRawValue stores, rather than getValue; several
            // columns below do the same, so keep the getter as it is when editing a column.
            return it.getSignal().getCdmaEcIo().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getCdmaEcIo().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigEvdoDbm = register(new SignalColumn<Integer>("sigEvdoDbm", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getEvdoRssi().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getEvdoRssi().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigEvdoEcio = register(new SignalColumn<Integer>("sigEvdoEcio", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getEvdoEcIo().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getEvdoEcIo().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigEvdoSnr = register(new SignalColumn<Integer>("sigEvdoSnr", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getEvdoSnr().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getEvdoSnr().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigGsmSignalStrength = register(new SignalColumn<Integer>("sigGsmSignalStrength", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getGsmStrength().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getGsmStrength().setRawValue(value);
        }
    });

    /**
     * Like sigCdmaEcio, this reads through getRawValue rather than getValue.
     */
    public static final SignalColumn<Integer> sigGsmBitErrorRate = register(new SignalColumn<Integer>("sigGsmBitErrorRate", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getGsmBitErrorRate().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getGsmBitErrorRate().setRawValue(value);
        }
    });

    public static final SignalColumn<Boolean> sigIsGsm = register(new SignalColumn<Boolean>("sigIsGsm", ColumnType.BOOLEAN) {
        @Override
        protected Boolean readValue(SignalReport it) {
            return it.getSignal().getIsGsm().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Boolean value) {
            it.getSignal().getIsGsm().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigLteSignalStrength = register(new SignalColumn<Integer>("sigLteSignalStrength", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getLteStrength().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getLteStrength().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigLteCqi = register(new SignalColumn<Integer>("sigLteCqi", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getLteCqi().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getLteCqi().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigLteRsrp = register(new SignalColumn<Integer>("sigLteRsrp", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getLteRsrp().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getLteRsrp().setRawValue(value);
        }
    });

    /**
     * Reads through getRawValue, while the neighbouring LTE columns read through getValue.
     */
    public static final SignalColumn<Integer> sigLteRsrq = register(new SignalColumn<Integer>("sigLteRsrq", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getLteRsrq().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getLteRsrq().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> sigLteRssnr = register(new SignalColumn<Integer>("sigLteRssnr", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getLteRssnr().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getLteRssnr().setRawValue(value);
        }
    });

    /**
     * The cell columns map fields of the report's cell part one to one, except cellCid, which
     * changes width, and cellAll, which is JSON text.
     */
    public static final SignalColumn<Boolean> cellIsGsm = register(new SignalColumn<Boolean>("cellIsGsm", ColumnType.BOOLEAN) {
        @Override
        protected Boolean readValue(SignalReport it) {
            return it.getCell().getIsGsm().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Boolean value) {
            it.getCell().getIsGsm().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> cellCid = register(new SignalColumn<Integer>("cellCid", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            // The report keeps the cell id as a Long but the column is an Integer, so reading
            // keeps only the low 32 bits: 4294967295L becomes -1, and 65536L stays 65536.
            Long cid = it.getCell().getCid().getValue();
            return (cid != null) ? cid.intValue() : null;
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            // Widening back to long keeps the sign, so a stored -1 loads as -1L, not 4294967295L.
            // Null is preserved in both directions.
            it.getCell().getCid().setRawValue(value != null ? value.longValue() : null);
        }
    });

    public static final SignalColumn<Integer> cellLac = register(new SignalColumn<Integer>("cellLac", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getCell().getLac().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getCell().getLac().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> cellPsc = register(new SignalColumn<Integer>("cellPsc", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getCell().getPsc().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getCell().getPsc().setRawValue(value);
        }
    });

    public static final SignalColumn<Boolean> cellIsCdma = register(new SignalColumn<Boolean>("cellIsCdma", ColumnType.BOOLEAN) {
        @Override
        protected Boolean readValue(SignalReport it) {
            return it.getCell().getIsCdma().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Boolean value) {
            it.getCell().getIsCdma().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> cellBaseStationId = register(new SignalColumn<Integer>("cellBaseStationId", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getCell().getBaseStationId().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getCell().getBaseStationId().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> cellNetworkId = register(new SignalColumn<Integer>("celLNetworkId", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getCell().getNetworkId().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getCell().getNetworkId().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> cellSystemId = register(new SignalColumn<Integer>("cellSystemId", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getCell().getSystemId().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getCell().getSystemId().setRawValue(value);
        }
    });

    /**
     * System state flags are stored as nullable Booleans and passed through unchanged.
     */
    public static final SignalColumn<Boolean> sysInteractive = register(new SignalColumn<Boolean>("sysInteractive", ColumnType.BOOLEAN) {
        @Override
        protected Boolean readValue(SignalReport it) {
            return it.getSystem().getInteractive().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Boolean value) {
            it.getSystem().getInteractive().setRawValue(value);
        }
    });

    public static final SignalColumn<Boolean> sysPower = register(new SignalColumn<Boolean>("sysPower", ColumnType.BOOLEAN) {
        @Override
        protected Boolean readValue(SignalReport it) {
            return it.getSystem().getPower().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Boolean value) {
            it.getSystem().getPower().setRawValue(value);
        }
    });

    /**
     * Declared after the system columns but read from the report's signal part like the other sig
     * columns.
     */
    public static final SignalColumn<Integer> sigDbm = register(new SignalColumn<Integer>("sigDbm", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getSignal().getStrength().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getSignal().getStrength().setRawValue(value);
        }
    });

    /**
     * The traffic columns read and write the raw Long values on both sides, so counters and speeds
     * are stored exactly as the report holds them.
     */
    public static final SignalColumn<Long> trfRx = register(new SignalColumn<Long>("trfRx", ColumnType.LONG) {
        @Override
        protected Long readValue(SignalReport it) {
            return it.getTraffic().getTotalRx().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Long value) {
            it.getTraffic().getTotalRx().setRawValue(value);
        }
    });

    public static final SignalColumn<Long> trfTx = register(new SignalColumn<Long>("trfTx", ColumnType.LONG) {
        @Override
        protected Long readValue(SignalReport it) {
            return it.getTraffic().getTotalTx().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Long value) {
            it.getTraffic().getTotalTx().setRawValue(value);
        }
    });

    public static final SignalColumn<Long> trfRxMobile = register(new SignalColumn<Long>("trfRxMobile", ColumnType.LONG) {
        @Override
        protected Long readValue(SignalReport it) {
            return it.getTraffic().getMobileRx().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Long value) {
            it.getTraffic().getMobileRx().setRawValue(value);
        }
    });

    public static final SignalColumn<Long> trfTxMobile = register(new SignalColumn<Long>("trfTxMobile", ColumnType.LONG) {
        @Override
        protected Long readValue(SignalReport it) {
            return it.getTraffic().getMobileTx().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Long value) {
            it.getTraffic().getMobileTx().setRawValue(value);
        }
    });

    public static final SignalColumn<Long> trfRxSpeed = register(new SignalColumn<Long>("trfRxSpeed", ColumnType.LONG) {
        @Override
        protected Long readValue(SignalReport it) {
            return it.getTraffic().getSpeedRx().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Long value) {
            it.getTraffic().getSpeedRx().setRawValue(value);
        }
    });

    public static final SignalColumn<Long> trfTxSpeed = register(new SignalColumn<Long>("trfTxSpeed", ColumnType.LONG) {
        @Override
        protected Long readValue(SignalReport it) {
            return it.getTraffic().getSpeedTx().getRawValue();
        }

        @Override
        public void writeValue(SignalReport it, Long value) {
            it.getTraffic().getSpeedTx().setRawValue(value);
        }
    });

    public static final SignalColumn<String> cellAll = register(new SignalColumn<String>("cellAll", ColumnType.TEXT) {
        @Override
        protected String readValue(SignalReport it) {
            JSONArray json = it.getCell().getCells();
            // A missing cell list is stored as null; a present one, even an empty one, is stored
            // as its JSON text such as "[]".
            return json == null ? null : json.toString();
        }

        @Override
        public void writeValue(SignalReport it, String value) {
            JSONArray json;
            try {
                // A null column value turns into an empty array rather than null, so after loading
                // the report always holds a JSONArray.
                json = value == null ? new JSONArray() : new JSONArray(value);
            } catch (JSONException e) {
                // Text that does not parse as a JSON array, for example "[1,2", is replaced by an
                // empty array instead of failing the whole row.
                json = new JSONArray();
            }
            // Passes the parsed array to the report as a new object each time, built from the
            // stored text.
            it.getCell().setCells(json);
        }
    });

    public static final SignalColumn<Integer> cellArfcn = register(new SignalColumn<Integer>("cellArfcn", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getCell().getArfcn().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getCell().getArfcn().setRawValue(value);
        }
    });

    public static final SignalColumn<Integer> cellBsic = register(new SignalColumn<Integer>("cellBsic", ColumnType.INTEGER) {
        @Override
        protected Integer readValue(SignalReport it) {
            return it.getCell().getBsic().getValue();
        }

        @Override
        public void writeValue(SignalReport it, Integer value) {
            it.getCell().getBsic().setRawValue(value);
        }
    });

    public static final SignalColumn<String> extraInfo = register(new SignalColumn<String>("extraInfo", ColumnType.TEXT) {
        @Override
        protected String readValue(SignalReport it) {
            JSONObject json = it.getExtraInfo();
            // A null object is stored as null; any other object is stored as its compact JSON
            // text.
            return json == null ? null : json.toString();
        }

        @Override
        public void writeValue(SignalReport it, String value) {
            // Starts as null so that both a null column value and a parse failure fall through to
            // the empty-object default below.
            JSONObject json = null;
            try {
                // org.json requires object text here, so an array string such as "[]" also throws
                // and ends up as an empty object.
                if (value != null) json = new JSONObject(value);
            } catch (JSONException ignored) {
            }
            // The report is never given a null extra-info object by this path.
            it.setExtraInfo(json == null ? new JSONObject() : json);
        }
    });

    /**
     * Snapshot of the list at this point in static initialisation, including the row id; any
     * register call placed below this line would still reach the name map but would be missing
     * here. ordered, declared next, holds the same columns minus the row id but in its own
     * sequence, for example netConnectionState sits after sigDbm there.
     */
    public static final SignalColumn<?>[] registered = registry.toArray(new SignalColumn<?>[registry.size()]);

    // All data columns (without the row id) in their storage order
    public static final SignalColumn<?>[] ordered = new SignalColumn<?>[] {
            date,
            posDate,
            posLatitude,
            posLongitude,
            posAccuracy,
            posIsMock,
            posMockEnabled,
            netCountry,
            netOperator,
            netType,
            netIsRoaming,
            netCallState,
            netDataActivity,
            netDataState,
            sigCdmaDbm,
            sigCdmaEcio,
            sigEvdoDbm,
            sigEvdoEcio,
            sigEvdoSnr,
            sigGsmSignalStrength,
            sigGsmBitErrorRate,
            sigIsGsm,
            sigLteSignalStrength,
            sigLteRsrp,
            sigLteRsrq,
            sigLteRssnr,
            sigLteCqi,
            cellIsGsm,
            cellCid,
            cellLac,
            cellPsc,
            cellIsCdma,
            cellBaseStationId,
            cellNetworkId,
            cellSystemId,
            sysInteractive,
            sysPower,
            sigDbm,
            netConnectionState,
            netConType,
            netSubscriberId,
            netServiceState,
            trfRx,
            trfTx,
            trfRxMobile,
            trfTxMobile,
            trfRxSpeed,
            trfTxSpeed,
            cellAll,
            cellArfcn,
            cellBsic,
            extraInfo
    };

    /**
     * Private, so the only subclasses are the anonymous ones declared in this class; the
     * constraint text, such as "not null", is passed on to Column.
     */
    private SignalColumn(String name, ColumnType<TRaw> type, String constraint) {
        super(name, type, constraint);
    }

    /**
     * Takes the column type without its type argument, so the compiler does not check that it
     * matches TRaw; each field pairs its generic type with a matching ColumnType by hand.
     */
    private SignalColumn(String name, ColumnType type) {
        super(name, type);
    }

    /**
     * Returns this column's value from the report in storage form and may return null; writeTo is
     * its caller here.
     */
    protected abstract TRaw readValue(SignalReport report);

    // Copies this column's value from the cursor into the report
    public void readFrom(CursorGetter cursor, SignalReport it) {
        // readValue(cursor) resolves to an overload taking a CursorGetter that is inherited
        // through Column, not to the abstract report reader above; its result is passed to this
        // column's writeValue, which decides how null is handled.
        writeValue(it, readValue(cursor));
    }

    /**
     * Receives the value loaded from storage, possibly null; each column chooses its own handling,
     * such as 0 for date, an empty JSON value for cellAll and extraInfo, or storing null as is.
     */
    protected abstract void writeValue(SignalReport it, TRaw value);

    // Copies this column's value from the report into the value setter
    public void writeTo(SignalReport it, ValueSetter value) {
        // Here the roles swap: readValue(it) is this column's report reader, and writeValue(value,
        // ...) resolves to an overload taking a ValueSetter that is inherited through Column.
        writeValue(value, readValue(it));
    }
}
