package pl.rendator.rfbenchmarklite;

/**
 * Measurement layer kinds: signal level plus the three test phases.
 */
public enum LayerType {
    SIGNAL_LEVEL,
    PING,
    DOWNLOAD,
    UPLOAD
}
