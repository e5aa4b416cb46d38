package pl.rendator.sdk;

/**
 * Public kind of a test, as the v2 manager reports it; PREPARE covers the warm-up and best-target
 * steps.
 */
public enum TestType {
    UNKNOWN, LATENCY, DOWNLOAD, UPLOAD, COMPOSITE, PREPARE, STREAMING, YOUTUBE, VKONTAKTE
}
