/*
 * Four restriction states with codes 0 to 3. fromCode returns NONE for a null code or for any
 * unmatched code, such as 7.
 */
package pl.rendator.rfcore.signal;

public enum RestrictionState {
    NONE(0),
    RESTRICTED(1),
    NOT_RESTRICTED(2),
    CONNECTED(3);

    public static RestrictionState fromCode(Integer code) {
        if (code == null) {
            return NONE;
        }

        for (RestrictionState restrictionState : values()) {
            if (restrictionState.code == code) {
                return restrictionState;
            }
        }

        return NONE;
    }

    public final int code;

    RestrictionState(int code) {
        this.code = code;
    }

}
