package pl.rendator.rfcore.signal.connection;

import android.net.ConnectivityManager;

/**
 * Type of the active network connection, keyed by the ConnectivityManager TYPE_* codes.
 */
public enum ConnectionType2 {
    UNKNOWN(-1),
    MOBILE(ConnectivityManager.TYPE_MOBILE),
    WIFI(ConnectivityManager.TYPE_WIFI),
    MOBILE_MMS(ConnectivityManager.TYPE_MOBILE_MMS),
    MOBILE_SUPL(ConnectivityManager.TYPE_MOBILE_SUPL),
    MOBILE_DUN(ConnectivityManager.TYPE_MOBILE_DUN),
    MOBILE_HIPRI(ConnectivityManager.TYPE_MOBILE_HIPRI),
    WIMAX(ConnectivityManager.TYPE_WIMAX),
    BLUETOOTH(ConnectivityManager.TYPE_BLUETOOTH),
    DUMMY(ConnectivityManager.TYPE_DUMMY),
    ETHERNET(ConnectivityManager.TYPE_ETHERNET),
    MOBILE_FOTA(10),
    MOBILE_IMS(11),
    MOBILE_CBS(12),
    WIFI_P2P(13);

    public final int code;

    ConnectionType2(int code) {
        this.code = code;
    }

    /**
     * Null, negative and unlisted codes give UNKNOWN.
     */
    public static ConnectionType2 fromCode(Integer code) {
        if (code == null || code < 0) {
            return UNKNOWN;
        }
        for (ConnectionType2 item : values()) {
            if (item.code == code) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
