package pl.rendator.sdk;

/**
 * Kind of test the v1 manager runs on run() and in its test loop.
 */
public enum RunTestType {
    PING, FULL, YOUTUBE, VKONTAKTE, UNKNOWN
}
