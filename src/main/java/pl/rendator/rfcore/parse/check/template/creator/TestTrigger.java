/*
 * Records what started a test, each value with a numeric code and a user-initiated flag; USER,
 * LOOP and LIVE count as user-initiated.
 */
package pl.rendator.rfcore.parse.check.template.creator;

public enum TestTrigger {
    UNKNOWN(0, false),
    USER(1, true),
    LOOP(2, true),
    SYSTEM(3, false),
    LIVE(4, true);

    private final int value;
    private final boolean userInitiated;

    TestTrigger(int value, boolean userInitiated) {
        this.value = value;
        this.userInitiated = userInitiated;
    }

    public static TestTrigger fromCode(int code) {
        for (TestTrigger trigger : values()) {
            // A linear scan, so an unmatched code such as 7 falls back to UNKNOWN.
            if (trigger.value == code) {
                return trigger;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return value;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }
}
