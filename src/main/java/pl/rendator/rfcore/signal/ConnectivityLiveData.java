/*
 * Writes the extra-info string from connectivity broadcasts into the store's connectionExtraInfo
 * signal, but only while that signal is observed. The onFirstObserved and onLastUnobserved hooks
 * register and unregister one BroadcastReceiver for CONNECTIVITY_ACTION. The receiver posts only
 * when the active network is a mobile network that is connected or connecting.
 */
package pl.rendator.rfcore.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.MutableLiveData;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;

@Singleton
public class ConnectivityLiveData extends SignalBinder {

    public final static String TAG6 = "a";
    private final Context context;
    private final MutableLiveData<String> connectionInfo;
    private BroadcastReceiver receiver;

    @Inject
    public ConnectivityLiveData(Context context, SignalStore signalStore) {
        super(signalStore);
        this.context = context;
        // connectionInfo is the writable data for connectionExtraInfo, and the receiver posts into
        // it.
        this.connectionInfo = observe(signalStore.connectionExtraInfo);
    }

    /**
     * Logs when the system returns no ConnectivityManager, but still returns null.
     */
    private ConnectivityManager getConnectivityManager() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logs.error(TAG6, "Error obtaining connectivity manager");
        }
        return cm;
    }

    synchronized private void registerReceiver() {
        // The receiver is built once and reused. unregisterReceiver clears the field, so the next
        // registration builds a new one.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager manager = getConnectivityManager();
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    // With no active network or a non-mobile one, nothing is posted, so the signal
                    // keeps its last mobile value.
                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()
                            && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        String info = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
                        // postValue works from any thread and delivers later on the main thread;
                        // quick successive posts can collapse into the last one.
                        connectionInfo.postValue(info);
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    synchronized private void unregisterReceiver() {
        if (receiver == null) {
            return;
        }
        // Unregistering a receiver that is not registered throws. Such failures are logged at info
        // level, and the field is cleared either way.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Logs.info(TAG6, "Failed to unregister", e);
        }
        receiver = null;
    }

    @Override
    protected void onFirstObserved() {
        registerReceiver();
    }

    @Override
    protected void onLastUnobserved() {
        unregisterReceiver();
    }
}
