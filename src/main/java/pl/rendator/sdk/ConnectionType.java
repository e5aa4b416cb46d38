package pl.rendator.sdk;

/**
 * Type of the active network connection, as the v1 measurement manager reports it.
 */
public enum ConnectionType {
    UNKNOWN,
    MOBILE,
    WIFI,
    MOBILE_MMS,
    MOBILE_SUPL,
    MOBILE_DUN,
    MOBILE_HIPRI,
    WIMAX,
    BLUETOOTH,
    DUMMY,
    ETHERNET,
    MOBILE_FOTA,
    MOBILE_IMS,
    MOBILE_CBS,
    WIFI_P2P
}
