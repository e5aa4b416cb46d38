/*
 * Starts GsmService, can also bind to it, and tracks the bind count and the delivered service so
 * the service can be told whether the UI is visible. enable sets the started flag that
 * startIfEnabled checks, while start skips that check. On Android O and later, startService posts
 * to the main scheduler and waits there until the screenOn signal turns true before starting. On
 * older versions it starts at once. unbind lowers the count and marks the UI hidden when the last
 * binding goes. flush disables start on boot and asks a bound service to exit.
 */
package pl.rendator.rfcore.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class GsmServiceConnector {

    public static final String TAG = "a";
    private final Context context;
    private final Scheduler scheduler;
    private final BuildInfo config;
    private final SignalStore signalStore;
    private final ServiceConnection connection;
    private GsmService gsmService;
    private boolean started;
    /**
     * Counts bindService calls not yet matched by unbind; isBound needs it above zero.
     */
    private int bindCount;

    @Inject
    public GsmServiceConnector(BuildInfo config, Context context, @Named("MAIN") Scheduler scheduler, SignalStore signalStore) {
        this.context = context;
        this.scheduler = scheduler;
        this.config = config;
        this.signalStore = signalStore;
        this.started = false;
        // These callbacks set and clear gsmService. Only a GsmService.LocalBinder yields a
        // reference; any other binder is ignored and leaves the field unchanged.
        connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                if (!(service instanceof GsmService.LocalBinder)) {
                    return;
                }
                GsmService.LocalBinder serviceBinder = (GsmService.LocalBinder) service;
                gsmService = serviceBinder.getService();
                // The UI is marked visible as soon as a binding connects.
                gsmService.setUiVisible(true);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                gsmService = null;
            }
        };
    }

    // Starts the service once the observed flag turns true, then stops observing.
    private void observeUntilReady(final LiveData<Boolean> sigal, final boolean bind) {

        // observeForever needs no lifecycle owner, so the observer stays registered until
        // startAndBind succeeds. A failed start keeps it in place to retry on the next true value.
        sigal.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if (value == null || !value) {
                    return;
                }
                if (startAndBind(bind)) {
                    sigal.removeObserver(this);
                }
            }
        });
    }

    /**
     * Uses startForegroundService only on O and later in test mode, otherwise startService.
     * Binding passes flags 0, so the bind itself does not create the service. Any exception is
     * logged and returns false, so the caller keeps observing.
     */
    synchronized private boolean startAndBind(boolean bind) {
        Intent intent = new Intent(context, GsmService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config.testMode) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            if (bind) {

                context.bindService(intent, connection, 0);
                bindCount++;
            }
            return true;
        } catch (Exception e) {
            Logs.error(TAG, "Error while starting service " + e);
            return false;
        }
    }

    private boolean hasClients() {
        return bindCount > 0;
    }

    /**
     * Does nothing until enable has set the started flag.
     */
    public void startIfEnabled(boolean bind) {
        if (!this.started) {
            return;
        }
        startService(bind);
    }

    /**
     * True only when a binding is counted and the connection callback has already delivered the
     * service.
     */
    public boolean isBound() {
        return hasClients() && gsmService != null;
    }

    public void enable() {
        this.started = true;
        startIfEnabled(false);
    }

    public void startService(boolean bind) {

        // LiveData's observeForever must be called on the main thread, which is why the observing
        // is posted through the MAIN scheduler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The screenOn signal's data is fetched now, before the post runs.
            LiveData<Boolean> value = signalStore.screenOn.getValue();
            scheduler.post(() -> observeUntilReady(value, bind));
        } else {
            startAndBind(bind);
        }
    }

    public void start() {
        startService(false);
    }

    /**
     * Each call undoes one bind. A call that would drop the count below zero is logged, resets it
     * to zero and skips unbindService. setUiVisible(false) is sent only when the count reaches
     * zero.
     */
    synchronized public void unbind() {
        bindCount--;
        if (bindCount < 0) {
            Logs.error(TAG, "Service bind count < 0");
            bindCount = 0;
            return;
        }
        if (gsmService == null) {
            Logs.debug(TAG, "Service is bound but no refrence available!");
        } else if (bindCount == 0) {
            gsmService.setUiVisible(false);
        }
        // Reached even when no service reference arrived, so the connection is still released.
        context.unbindService(connection);
    }

    public void flush() {
        RemoteConfig.disableStartOnBoot();
        // Read into a local once so the field cannot change between the null check and the exit
        // call.
        GsmService service = gsmService;
        if (service != null) {
            service.exit();
        }
    }
}
