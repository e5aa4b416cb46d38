/*
 * Wraps an Android Location together with a trust flag supplied by the caller, and stamps the
 * wall-clock time at which the snapshot was made. of returns null instead of wrapping a null
 * Location, and the accessors read from the wrapped Location.
 */
package pl.rendator.rfcore.location;

import android.location.Location;
import android.os.Build;

import java.util.Date;

public class LocationSnapshot {
    private final Location location;
    private final boolean trusted;
    private final long createdAt;

    private LocationSnapshot(Location location, boolean trusted) {
        this.location = location;
        this.trusted = trusted;
        createdAt = new Date().getTime();
    }

    /**
     * Null means unknown: the Location is null or the API level is below JELLY_BEAN_MR2; otherwise
     * the platform flag is returned.
     */
    private static Boolean isMockLocation(Location location) {
        if (location == null) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return location.isFromMockProvider();
        }
        return null;
    }

    public static LocationSnapshot of(Location location, boolean trusted) {
        if (location == null) {
            return null;
        }
        return new LocationSnapshot(location, trusted);
    }

    /**
     * Distance in metres between the two wrapped fixes; that must be non-null.
     */
    public float distanceTo(LocationSnapshot that) {
        return location.distanceTo(that.location);
    }

    /**
     * The time the snapshot was made, which differs from getTime, the time of the fix itself.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public long getTime() {
        return location.getTime();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public boolean hasAccuracy() {
        return location.hasAccuracy();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public String getProvider() {
        return location.getProvider();
    }

    public Boolean isMock() {
        return isMockLocation(location);
    }

    public boolean isTrusted() {
        return trusted;
    }
}
