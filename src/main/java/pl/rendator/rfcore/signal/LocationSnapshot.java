/*
 * Copies one location fix into named measurements: fix time, latitude, longitude, whole-metre
 * accuracy, provider and two mock flags. A null fix, or empty(), yields a snapshot whose
 * measurements were never set, so each keeps its constructor default, such as -1 for accuracy.
 * toString joins the measurements' own strings in field order.
 */
package pl.rendator.rfcore.signal;

import pl.rendator.rfcore.signal.metrics.Counter;
import pl.rendator.rfcore.signal.metrics.DefaultedMeasurement;
import pl.rendator.rfcore.signal.metrics.RawMeasurement;

public class LocationSnapshot {
    public static final String TAG = "i";
    private final Counter fixTime = new Counter("Fix date");
    private final RawMeasurement<Double> latitude = new DefaultedMeasurement<>("Latitude", "deg", 999.0d);
    private final RawMeasurement<Double> longitude = new DefaultedMeasurement<>("Longitude", "deg", 999.0d);
    private final RawMeasurement<Integer> accuracy = new DefaultedMeasurement<>("Accuracy", "m", -1);
    private final RawMeasurement<String> provider = new RawMeasurement<>("Provider", null);
    private final RawMeasurement<Boolean> fromMock = new RawMeasurement<>("Location from mock", null);
    private final RawMeasurement<Boolean> mockEnabled = new RawMeasurement<>("Location mock enabled", null);

    private LocationSnapshot() {}

    /**
     * The parameter is the location package's class with the same simple name, which is why it is
     * fully qualified.
     */
    public static LocationSnapshot fromLocation(pl.rendator.rfcore.location.LocationSnapshot fix) {
        final LocationSnapshot snapshot = new LocationSnapshot();
        if (fix == null) { return snapshot; }
        snapshot.fixTime.setRawValue(fix.getTime());
        snapshot.latitude.setRawValue(fix.getLatitude());
        snapshot.longitude.setRawValue(fix.getLongitude());
        // The cast truncates toward zero, so 12.7 m becomes 12. A fix without accuracy stores -1,
        // which matches the field's default.
        snapshot.accuracy.setRawValue(fix.hasAccuracy() ? (int) fix.getAccuracy() : -1);
        snapshot.provider.setRawValue(fix.getProvider());
        snapshot.fromMock.setRawValue(fix.isMock());
        // A fix is trusted only while mock locations are disabled, so mockEnabled is its negation.
        snapshot.mockEnabled.setRawValue(!fix.isTrusted());
        return snapshot;
    }

    public static LocationSnapshot empty() {
        return new LocationSnapshot();
    }

    public RawMeasurement<Long> getFixTime() {
        return fixTime;
    }

    public RawMeasurement<Double> getLatitude() {
        return latitude;
    }

    public RawMeasurement<Double> getLongitude() {
        return longitude;
    }

    public RawMeasurement<Integer> getAccuracy() {
        return accuracy;
    }
    public RawMeasurement<Boolean> getFromMock() { return fromMock; }
    public RawMeasurement<Boolean> getMockEnabled() { return mockEnabled; }

    @Override
    @SuppressWarnings("PMD.ConcatenationOperandShouldBeOfTypeString")
    public String toString() {
        // The leading empty string makes the whole chain string concatenation, because the
        // measurements themselves are not strings.
        return "" + fixTime + latitude + longitude + accuracy + provider + fromMock + mockEnabled;
    }
}
