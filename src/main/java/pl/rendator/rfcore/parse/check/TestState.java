/*
 * Lifecycle states of a test, each with a stable integer code; fromCode returns UNKNOWN for any
 * code that matches no state, such as 7.
 */
package pl.rendator.rfcore.parse.check;

public enum TestState {
    UNKNOWN(0), NEW(1), STARTED(2), FINISHED(3);

    private final int code;

    TestState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static TestState fromCode(int code) {
        for (TestState state : TestState.values()) {
            if (state.code == code) {
                return state;
            }
        }
        return TestState.UNKNOWN;
    }
}
