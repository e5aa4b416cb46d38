/*
 * Holds one reading of the radio and position state as public final fields that cannot be
 * reassigned. The constructor is private, so the only way to get a Measurement is to fill a
 * MeasurementBuilder through its chained setters and call createMeasurement. The constructor reads
 * each builder field once. Calling a setter after createMeasurement therefore does not change a
 * Measurement already made, and one builder can produce several measurements.
 */
package pl.rendator.sdk;

import java.util.Date;

/**
 * One public reading of the radio and position state; fields that were not read stay null. Built
 * with {@link MeasurementBuilder}.
 */
public class Measurement {
    public final Date date;
    public final Date posDate;
    public final Integer posAccuracy;
    public final Double posLatitude;
    public final Double posLongitude;
    public final Boolean isRoaming;
    public final NetworkType networkType;
    public final String operator;
    public final String operatorCode;
    public final ConnectionType connectionType;
    /**
     * Name of the Wi-Fi provider; no reading fills it, so it stays null.
     */
    public final String wifiProvider;
    public final String wifiSsid;
    /**
     * Holds the text form of the Integer given to setStrength, so a reading of -95 is stored as
     * "-95".
     */
    public final String strength;
    public final Integer lac;
    public final Long cid;
    public final Integer arfcn;
    public final Integer pci;

    /**
     * Private, so only MeasurementBuilder.createMeasurement can call it.
     */
    private Measurement(MeasurementBuilder b) {
        this.date = b.date;
        this.posDate = b.posDate;
        this.posAccuracy = b.posAccuracy;
        this.posLatitude = b.posLatitude;
        this.posLongitude = b.posLongitude;
        this.isRoaming = b.isRoaming;
        this.networkType = b.networkType;
        this.operator = b.operator;
        this.operatorCode = b.operatorCode;
        this.connectionType = b.connectionType;
        this.wifiProvider = null;
        this.wifiSsid = b.wifiSsid;
        this.strength = b.strength;
        this.lac = b.lac;
        this.cid = b.cid;
        this.arfcn = b.arfcn;
        this.pci = b.pci;
    }

    /**
     * Setters chain; an empty builder gives UNKNOWN network and connection types and null elsewhere.
     */
    public static class MeasurementBuilder {
        private Date date;
        private Date posDate;
        private Integer posAccuracy;
        private Double posLatitude;
        private Double posLongitude;
        private Boolean isRoaming;
        /**
         * The default applies only until a setter runs: setNetworkType(null) leaves null here, and
         * the Measurement then gets a null networkType. The same holds for connectionType.
         */
        private NetworkType networkType = NetworkType.UNKNOWN;
        private String operator;
        private String operatorCode;
        private ConnectionType connectionType = ConnectionType.UNKNOWN;
        private String wifiSsid;
        private String strength;
        private Integer lac;
        private Long cid;
        private Integer arfcn;
        private Integer pci;

        public MeasurementBuilder setDate(Date date) {
            this.date = date;
            return this;
        }

        public MeasurementBuilder setPosDate(Date posDate) {
            this.posDate = posDate;
            return this;
        }

        public MeasurementBuilder setPosAccuracy(Integer posAccuracy) {
            this.posAccuracy = posAccuracy;
            return this;
        }

        public MeasurementBuilder setPosLatitude(Double posLatitude) {
            this.posLatitude = posLatitude;
            return this;
        }

        public MeasurementBuilder setPosLongitude(Double posLongitude) {
            this.posLongitude = posLongitude;
            return this;
        }

        public MeasurementBuilder setIsRoaming(Boolean isRoaming) {
            this.isRoaming = isRoaming;
            return this;
        }

        public MeasurementBuilder setNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public MeasurementBuilder setOperator(String operator) {
            this.operator = operator;
            return this;
        }

        public MeasurementBuilder setOperatorCode(String operatorCode) {
            this.operatorCode = operatorCode;
            return this;
        }

        public MeasurementBuilder setConnectionType(ConnectionType connectionType) {
            this.connectionType = connectionType;
            return this;
        }

        public MeasurementBuilder setWifiSsid(String wifiSsid) {
            this.wifiSsid = wifiSsid;
            return this;
        }

        /**
         * The strength in dBm is kept as text; null stays null.
         */
        public MeasurementBuilder setStrength(Integer strength) {
            // Integer.toString keeps the sign and adds no unit, for example -95 becomes "-95".
            this.strength = strength == null ? null : strength.toString();
            return this;
        }

        public MeasurementBuilder setLac(Integer lac) {
            this.lac = lac;
            return this;
        }

        public MeasurementBuilder setCid(Long cid) {
            this.cid = cid;
            return this;
        }

        public MeasurementBuilder setArfcn(Integer arfcn) {
            this.arfcn = arfcn;
            return this;
        }

        public MeasurementBuilder setPci(Integer pci) {
            this.pci = pci;
            return this;
        }

        /**
         * Each call builds a new Measurement from the builder's current fields. The builder itself
         * is left as it is and can be set again and reused.
         */
        public Measurement createMeasurement() {
            return new Measurement(this);
        }
    }
}
