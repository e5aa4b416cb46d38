package pl.rendator.rfcore.signal.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.SignalBinder;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType2;
import pl.rendator.rfcore.storage.ObservedLiveData;

/**
 * Publishes the active connection's type and state into deviceInfo and locationInfo, and the
 * airplane mode and Wi-Fi switches into airplaneMode and wifiEnabled, while any of them is
 * observed. From API 24 the default network callback tells of connection changes; below it the
 * connectivity broadcast does.
 */
@Singleton
public class SignalStatus extends SignalBinder {
    private static final String TAG = "SignalStatus";

    private final Context context;
    private final BuildInfo buildInfo;
    private final ObservedLiveData<ConnectionType2> connectionType;
    private final ObservedLiveData<ConnectionState> connectionState;
    private final ObservedLiveData<Boolean> airplaneMode;
    private final ObservedLiveData<Boolean> wifiEnabled;
    private BroadcastReceiver receiver;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Inject
    public SignalStatus(Context context, BuildInfo buildInfo, SignalStore signalStore) {
        super(signalStore);
        this.context = context;
        this.buildInfo = buildInfo;
        this.connectionType = observe(signalStore.deviceInfo);
        this.connectionState = observe(signalStore.locationInfo);
        this.airplaneMode = observe(signalStore.airplaneMode);
        this.wifiEnabled = observe(signalStore.wifiEnabled);
    }

    private ConnectivityManager getConnectivityManager() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logs.error(TAG, "Error obtaining connectivity manager");
        }
        return cm;
    }

    /** Reads the active network and posts its type and state; no network is UNKNOWN/DISCONNECTED. */
    private void updateConnection() {
        ConnectivityManager cm = getConnectivityManager();
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            connectionType.postValue(ConnectionType2.UNKNOWN);
            connectionState.postValue(ConnectionState.DISCONNECTED);
        } else {
            connectionType.postValue(ConnectionType2.fromCode(info.getType()));
            connectionState.postValue(ConnectionState.fromCode(info.getState().ordinal()));
        }
    }

    private void updateAirplaneMode() {
        airplaneMode.postValue(Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
    }

    private void updateWifiEnabled() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiEnabled.postValue(wifiManager != null && wifiManager.isWifiEnabled());
    }

    @Override
    protected synchronized void onFirstObserved() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                    updateAirplaneMode();
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    updateWifiEnabled();
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    updateConnection();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ConnectivityManager cm = getConnectivityManager();
        if (buildInfo.sdkVersion >= 24 && cm != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    updateConnection();
                }

                @Override
                public void onLost(Network network) {
                    updateConnection();
                }
            };
            cm.registerDefaultNetworkCallback(networkCallback);
        } else {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        context.registerReceiver(receiver, filter);
        updateConnection();
        updateAirplaneMode();
        updateWifiEnabled();
    }

    @Override
    protected synchronized void onLastUnobserved() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
            if (networkCallback != null) {
                ConnectivityManager cm = getConnectivityManager();
                if (cm != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Exception e) {
            Logs.info(TAG, "Failed to unregister", e);
        }
        receiver = null;
        networkCallback = null;
    }
}
