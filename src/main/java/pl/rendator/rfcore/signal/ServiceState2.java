/*
 * Maps integer service-state codes to constants. fromCode returns UNKNOWN for a negative code and
 * for any code without a match, such as 5.
 */
package pl.rendator.rfcore.signal;

public enum ServiceState2 {

    UNKNOWN(-1),
    EMERGENCY_ONLY(2),
    IN_SERVICE(0),
    OUT_OF_SERVICE(1),
    POWER_OFF(3);

    public final int code;

    ServiceState2(int code) {
        this.code = code;
    }

    static public ServiceState2 fromCode(int code) {
        if (code < 0) {
            return UNKNOWN;
        }
        for (ServiceState2 item : values()) {
            if (item.code == code) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
