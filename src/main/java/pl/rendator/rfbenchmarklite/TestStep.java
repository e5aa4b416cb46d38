package pl.rendator.rfbenchmarklite;

/**
 * Test progress from not started, through each phase, to a final state.
 */
public enum TestStep {
    NOT_STARTED,
    PREPARATION,
    PING,
    DOWNLOAD,
    UPLOAD,
    FINISHED,
    FINISHED_WITH_ERRORS
}
