package pl.rendator.rfcore.signal.connection;

import android.net.NetworkInfo;

/**
 * State of the active network connection, following NetworkInfo.State; the code is that state's
 * ordinal.
 */
public enum ConnectionState {
    UNKNOWN(NetworkInfo.State.UNKNOWN),
    CONNECTING(NetworkInfo.State.CONNECTING),
    CONNECTED(NetworkInfo.State.CONNECTED),
    SUSPENDED(NetworkInfo.State.SUSPENDED),
    DISCONNECTING(NetworkInfo.State.DISCONNECTING),
    DISCONNECTED(NetworkInfo.State.DISCONNECTED);

    private final int code;

    ConnectionState(NetworkInfo.State state) {
        this.code = state.ordinal();
    }

    public int getCode() {
        return code;
    }

    /**
     * Null and unlisted codes give UNKNOWN.
     */
    public static ConnectionState fromCode(Integer code) {
        if (code == null) {
            return UNKNOWN;
        }
        for (ConnectionState item : values()) {
            if (item.code == code) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
