package pl.rendator.rfbenchmarklite;

/**
 * Sent to JS as the constant name through String.valueOf.
 */
public enum  ErrorReason {
        NO_NETWORK_CONNECTION,
        DOWNLOAD_FAILED,
        UPLOAD_FAILED,
        PING_FAILED,
        TEST_FAILED
}
