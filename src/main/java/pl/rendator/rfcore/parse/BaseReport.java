/*
 * Adds the report time, a position fix (longitude, latitude, accuracy, fix time and two mock
 * flags) and the connection state at start (connection type, network type, operator). Setting the
 * time also moves the sort date used when the report is pinned.
 */
package pl.rendator.rfcore.parse;

import java.util.Date;

public abstract class BaseReport extends BaseParseReport {

    private final ParseProperty.DateProperty timeProperty =
            new ParseProperty.DateProperty(this, "time");

    private final ParseProperty.DoubleProperty posLongitudeProperty =
            new ParseProperty.DoubleProperty(this, "posLongitude");
    private final ParseProperty.DoubleProperty posLatitudeProperty =
            new ParseProperty.DoubleProperty(this, "posLatitude");
    private final ParseProperty.IntegerProperty posAccuracyProperty =
            new ParseProperty.IntegerProperty(this, "posAccuracy");
    private final ParseProperty.DateProperty posTimeProperty =
            new ParseProperty.DateProperty(this, "posTime");
    /**
     * The two mock flags have setters but no getters in this class.
     */
    private final ParseProperty.BooleanProperty posIsFromMockProperty =
            new ParseProperty.BooleanProperty(this, "posIsFromMock");
    private final ParseProperty.BooleanProperty posMockEnabledProperty =
            new ParseProperty.BooleanProperty(this, "posMockEnabled");

    /**
     * The "start" accessors below read and write the short keys "conType", "netType" and
     * "netOperator", not keys named after the accessors.
     */
    private final ParseProperty.IntegerProperty conTypeProperty =
            new ParseProperty.IntegerProperty(this, "conType");
    private final ParseProperty.IntegerProperty netTypeProperty =
            new ParseProperty.IntegerProperty(this, "netType");
    private final ParseProperty.StringProperty netOperatorProperty =
            new ParseProperty.StringProperty(this, "netOperator");

    public int getPosAccuracy() {
        return posAccuracyProperty.getValue();
    }

    public double getPosLatitude() {
        return posLatitudeProperty.getValue();
    }

    public double getPosLongitude() {
        return posLongitudeProperty.getValue();
    }

    public Date getPosTime() {
        return posTimeProperty.getValue();
    }

    public int getStartConnectionType() {
        return conTypeProperty.getValue();
    }

    public String getStartNetworkOperator() {
        return netOperatorProperty.getValue();
    }

    public int getStartNetworkType() {
        return netTypeProperty.getValue();
    }

    public Date getTime() {
        return timeProperty.getValue();
    }

    public void setPosAccuracy(Integer value) {
        posAccuracyProperty.setValue(value);
    }

    public void setPosIsFromMock(Boolean value) {
        posIsFromMockProperty.setValue(value);
    }

    public void setPosLatitude(Double value) {
        posLatitudeProperty.setValue(value);
    }

    public void setPosLongitude(Double value) {
        posLongitudeProperty.setValue(value);
    }

    public void setPosMockEnabled(Boolean value) {
        posMockEnabledProperty.setValue(value);
    }

    public void setPosTime(Date value) {
        posTimeProperty.setValue(value);
    }

    public void setStartConnectionType(Integer value) {
        conTypeProperty.setValue(value);
    }

    public void setStartNetworkOperator(String value) {
        netOperatorProperty.setValue(value);
    }

    public void setStartNetworkType(Integer value) {
        netTypeProperty.setValue(value);
    }

    public void setTime(Date value) {
        timeProperty.setValue(value);
        // A non-null time also becomes the sort date in epoch milliseconds, e.g. a Date of 5000 ms
        // sets sortDate to 5000. A null time clears only the time field and keeps the earlier sort
        // date, which defaults to the construction time.
        if (value != null) {
            setSortDate(value.getTime());
        }
    }
}
