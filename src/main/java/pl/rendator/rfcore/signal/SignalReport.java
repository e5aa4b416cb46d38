/*
 * Gathers one acquisition: its timestamp together with location, cell, network, signal strength,
 * power state, traffic and extra JSON. The constructor, used by create and empty, replaces each
 * null part with that type's empty instance, so a report built this way has no null parts. Setters
 * store their argument as given, except setLocation, which converts a raw fix through
 * LocationSnapshot.fromLocation and so also turns null into an empty snapshot. toString prints
 * labelled sections in a fixed order.
 */
package pl.rendator.rfcore.signal;

import android.text.format.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.cell.CellRecord;

public class SignalReport {
    private long acquiredAt;
    private LocationSnapshot location;
    private CellRecord cell;
    private SignalState network;
    private SignalStrengthSnapshot signal;
    private PowerInteractiveState system;
    private DataTrafficStats traffic;
    private JSONObject extraInfo;

    private SignalReport(long acquiredAt, LocationSnapshot location, CellRecord cell,
                         SignalStrengthSnapshot signal, SignalState network,
                         PowerInteractiveState system, DataTrafficStats traffic,
                         JSONObject extraInfo) {
        this.acquiredAt = acquiredAt;
        this.location = location == null ? LocationSnapshot.empty() : location;
        this.signal = signal == null ? SignalStrengthSnapshot.empty() : signal;
        this.cell = cell == null ? CellRecord.create() : cell;
        this.network = network == null ? SignalState.empty() : network;
        this.system = system == null ? PowerInteractiveState.empty() : system;
        this.traffic = traffic == null ? DataTrafficStats.empty() : traffic;
        this.extraInfo = extraInfo == null ? new JSONObject() : extraInfo;
    }

    public static SignalReport create(long acquiredAt, LocationSnapshot location, CellRecord cell,
                                      SignalStrengthSnapshot signal, SignalState network,
                                      PowerInteractiveState system, DataTrafficStats traffic,
                                      JSONObject extraInfo) {
        return new SignalReport(acquiredAt, location, cell, signal, network, system, traffic,
                extraInfo);
    }

    /**
     * Sets timestamp 0 and leaves every part empty; when printed, the date is the epoch in the
     * device's time zone.
     */
    public static SignalReport empty() {
        return new SignalReport(0, null, null, null, null, null, null, null);
    }

    public long getAcquiredAt() {
        return acquiredAt;
    }

    public void setAcquiredAt(long acquiredAt) {
        this.acquiredAt = acquiredAt;
    }

    /**
     * The argument is stored as given; a null here is not replaced by an empty object.
     */
    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLocation(pl.rendator.rfcore.location.LocationSnapshot location) {
        this.location = LocationSnapshot.fromLocation(location);
    }

    public void setSystem(PowerInteractiveState system) {
        this.system = system;
    }

    public void setTraffic(DataTrafficStats traffic) {
        this.traffic = traffic;
    }

    public void setSignal(SignalStrengthSnapshot signal) {
        this.signal = signal;
    }

    public void setNetwork(SignalState network) {
        this.network = network;
    }

    public SignalStrengthSnapshot getSignal() {
        return signal;
    }

    public CellRecord getCell() {
        return cell;
    }

    public LocationSnapshot getLocation() {
        return location;
    }

    public SignalState getNetwork() {
        return network;
    }

    public PowerInteractiveState getSystem() {
        return system;
    }

    public DataTrafficStats getTraffic() {
        return traffic;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public String toString() {
        final StringBuilder out = new StringBuilder();

        out.append("ACQUIRED: ");
        // In Android's DateFormat, kk is the hour from 1 to 24, so midnight prints as 24.
        out.append(DateFormat.format("yyyy-MM-dd kk:mm:ss", acquiredAt));
        out.append("\n");

        out.append("\nLOCATION: \n\n");
        if (location == null) {
            out.append("N/A");
        } else {
            out.append(location);
        }
        out.append("\nSYSTEM\n\n");
        // Unlike location, the remaining parts are dereferenced directly, so they must be
        // non-null; only the constructor guarantees that.
        out.append(system.toString());
        out.append("\nTRAFFIC\n\n");
        out.append(traffic.toString());
        out.append("\nNETWORK\n\n");
        out.append(network.toString());
        out.append("\nSIGNAL\n\n");
        out.append(signal.toString());
        out.append("\nCELL\n\n");
        out.append(cell.toString());
        out.append("\nEXTRA INFO\n\n");
        try {
            // Indents nested JSON by 4 spaces. If serialisation fails, this section stays empty
            // and the rest of the text is still returned.
            out.append(extraInfo.toString(4));
        } catch (JSONException exception) {
        }

        return out.toString();
    }
}
