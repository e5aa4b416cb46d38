/*
 * Captures one SignalStrength reading as named measurements for CDMA, EVDO, GSM and LTE.
 * fromSignalStrength copies the public getters directly, then reads the LTE fields and the getDbm
 * result by reflection through the Reflector held by Util.instance. A null reading, like empty(),
 * leaves every measurement unset. getBestSignal picks one strength to show: the overall dBm first,
 * then LTE RSRP or GSM strength on GSM readings, and otherwise the CDMA or EVDO RSSI.
 */
package pl.rendator.rfcore.signal;

import android.telephony.SignalStrength;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.n.Reflections;
import pl.rendator.rfcore.signal.metrics.DefaultedMeasurement;
import pl.rendator.rfcore.signal.metrics.EcNo;
import pl.rendator.rfcore.signal.metrics.Levels;
import pl.rendator.rfcore.signal.metrics.Measurement2;
import pl.rendator.rfcore.signal.metrics.RawMeasurement;
import pl.rendator.rfcore.signal.metrics.RsrpLevel;
import pl.rendator.rfcore.signal.metrics.RxQuality;
import pl.rendator.rfcore.signal.metrics.Rssi;

public class SignalStrengthSnapshot {
    public static final String TAG = "h";
    private final RawMeasurement<Integer> cdmaRssi = new Levels.RssiLevel("CDMA RSSI");
    private final Measurement2<Integer, Double> cdmaEcIo = new Levels.RatioLevel("CDMA Ec/Io ");
    private final RawMeasurement<Integer> evdoRssi = new Levels.RssiLevel("EVDO RSSI");
    private final RawMeasurement<Integer> evdoEcIo = new Levels.MarginLevel("EVDO Ec/Io");
    private final RawMeasurement<Integer> evdoSnr = new Levels.CorrelationLevel("EVDO SNR");
    private final Rssi gsmStrength = new Rssi("GSM signal strength");
    private final RxQuality gsmBitErrorRate = new RxQuality("GSM bit error rate");
    private final RawMeasurement<Boolean> isGsm = new RawMeasurement<>("Is GSM", null);
    private final Rssi lteStrength = new Rssi("LTE signal strength");
    private final RawMeasurement<Integer> lteRssnr = new Levels.SnrLevel("LTE RSSNR");
    private final RsrpLevel lteRsrp = new RsrpLevel("LTE RSRP");
    private final EcNo lteRsrq = new EcNo("LTE RSRQ");
    private final RawMeasurement<Integer> lteCqi = new RawMeasurement<>("LTE CQI", "?");
    private final DefaultedMeasurement<Integer> strength
            = new DefaultedMeasurement<>("Strength", "dBm", Integer.MAX_VALUE);

    private SignalStrengthSnapshot() {
    }

    public static SignalStrengthSnapshot fromSignalStrength(SignalStrength signalStrength) {
        final SignalStrengthSnapshot snapshot = new SignalStrengthSnapshot();
        if (signalStrength == null) return snapshot;

        snapshot.cdmaRssi.setRawValue(signalStrength.getCdmaDbm());
        snapshot.cdmaEcIo.setRawValue(signalStrength.getCdmaEcio());
        snapshot.evdoRssi.setRawValue(signalStrength.getEvdoDbm());
        snapshot.evdoEcIo.setRawValue(signalStrength.getEvdoEcio());
        snapshot.evdoSnr.setRawValue(signalStrength.getEvdoSnr());
        snapshot.gsmStrength.setRawValue(signalStrength.getGsmSignalStrength());
        snapshot.gsmBitErrorRate.setRawValue(signalStrength.getGsmBitErrorRate());
        snapshot.isGsm.setRawValue(signalStrength.isGsm());

        // The LTE fields and getDbm are looked up by name on SignalStrength, so these values
        // depend on the platform's internal field and method names.
        final Reflector R = Util.instance.getReflector();
        snapshot.lteCqi.setRawValue(Reflections.getIntField(
                R.getDeclaredField(SignalStrength.class, "mLteCqi"), signalStrength));
        snapshot.lteRssnr.setRawValue(Reflections.getIntField(
                R.getDeclaredField(SignalStrength.class, "mLteRssnr"), signalStrength));
        snapshot.lteRsrq.setRawValue(Reflections.getIntField(
                R.getDeclaredField(SignalStrength.class, "mLteRsrq"), signalStrength));
        snapshot.lteRsrp.setRawValue(Reflections.getIntField(
                R.getDeclaredField(SignalStrength.class, "mLteRsrp"), signalStrength));
        // getDbm takes no arguments, hence the empty Class array.
        snapshot.strength.setRawValue(Reflections.invokeIntMethod(
                R.getDeclaredMethod(SignalStrength.class, "getDbm", new Class[0]), signalStrength));
        snapshot.lteStrength.setRawValue(Reflections.getIntField(
                R.getDeclaredField(SignalStrength.class, "mLteSignalStrength"), signalStrength));
        return snapshot;
    }

    public static SignalStrengthSnapshot empty() {
        return new SignalStrengthSnapshot();
    }

    public RawMeasurement<Integer> getCdmaRssi() {
        return cdmaRssi;
    }

    public Measurement2<Integer, Double> getCdmaEcIo() {
        return cdmaEcIo;
    }

    public RawMeasurement<Integer> getEvdoRssi() {
        return evdoRssi;
    }

    public RawMeasurement<Integer> getEvdoEcIo() {
        return evdoEcIo;
    }

    public RawMeasurement<Integer> getEvdoSnr() {
        return evdoSnr;
    }

    public Rssi getGsmStrength() {
        return gsmStrength;
    }

    public RxQuality getGsmBitErrorRate() {
        return gsmBitErrorRate;
    }

    public RawMeasurement<Boolean> getIsGsm() {
        return isGsm;
    }

    public Rssi getLteStrength() {
        return lteStrength;
    }

    public RawMeasurement<Integer> getLteRssnr() {
        return lteRssnr;
    }

    public RsrpLevel getLteRsrp() {
        return lteRsrp;
    }

    public EcNo getLteRsrq() {
        return lteRsrq;
    }

    public RawMeasurement<Integer> getLteCqi() {
        return lteCqi;
    }

    public RawMeasurement<Integer> getStrength() { return strength; }

    public Measurement2<Integer, Integer> getBestSignal() {
        // Example: with strength unset, isGsm true and RSRP at -105, the RSRP measurement is
        // returned; if RSRP is also unset, it falls back to GSM signal strength.
        if (!strength.isMissing()) { return strength; }
        // isMissing is checked first so getValue is read only on a flag that is set. A missing or
        // false flag goes to the CDMA and EVDO branch.
        if (!isGsm.isMissing() && isGsm.getValue()) {
            // Prefer LTE RSRP over GSM SS when possible
            if (!lteRsrp.isMissing()) { return lteRsrp; }
            return gsmStrength;
        }
        // Without a GSM reading, choose between the CDMA and EVDO RSSI
        if (cdmaRssi.isMissing()) { return evdoRssi; }
        if (evdoRssi.isMissing()) { return cdmaRssi; }
        // The lower reading wins. CDMA -85 and EVDO -95 give EVDO, because -85 < -95 is false;
        // equal readings also give EVDO.
        return cdmaRssi.getValue() < evdoRssi.getValue() ? cdmaRssi : evdoRssi;
    }

    public String toString() {
        // The printed order differs from field order: RSRP and RSRQ come before RSSNR.
        return ""
                + cdmaRssi + cdmaEcIo + evdoRssi + evdoEcIo + evdoSnr + gsmStrength
                + gsmBitErrorRate + isGsm + lteStrength + lteRsrp + lteRsrq + lteRssnr
                + lteCqi + strength;
    }
}
