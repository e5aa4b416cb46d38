/*
 * An Android service collects cell signal, traffic and location readings and turns them into
 * signal reports, with a state machine setting how hard it works. onCreate builds the machine and
 * fetches shared components from Util.instance. Each start command fires START; the STARTING enter
 * action initializes Parse and runs ExtraInfoTask, which loads SDK state off the main thread,
 * wires phone, location, power and screen listeners, then fires DONE. DONE moves to a high, low,
 * UI or forced accuracy state chosen from the service's flags. Signal and location changes go
 * through the debounced scheduleUpdate, which after the session's interval may run a
 * MeasurementTask and broadcast the result. EXIT exports pending data and then CLOSING releases
 * every resource and stops the service.
 */
package pl.rendator.rfcore.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.state.machine.StateMachine;
import com.app.state.machine.StateMachineBuilder;
import com.app.state.machine.delegates.Callback;
import com.app.state.machine.delegates.ErrorListener;
import com.app.state.machine.delegates.StateSupplier;
import com.app.state.machine.trace.LogListener;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import pl.rendator.AppSettings;
import pl.rendator.rfcore.AppComponent;
import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.action.ActionListener;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.location.LocationSnapshot;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.network.SpeedSampler;
import pl.rendator.rfcore.network.TrafficProvider;
import pl.rendator.rfcore.network.TrafficSource;
import pl.rendator.rfcore.parse.autosave.ExportTask;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestTrigger;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.signal.DataTrafficStats;
import pl.rendator.rfcore.signal.PowerInteractiveState;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalStrengthSnapshot;
import pl.rendator.rfcore.signal.cell.CellRecord;
import pl.rendator.rfcore.signal.metrics.Frequency;
import pl.rendator.rfcore.signal.metrics.Measurement2;
import pl.rendator.rfcore.storage.GroupedLiveData;
import pl.rendator.rfcore.storage.MainThreadPoster;
import pl.rendator.rfcore.task.Task2;

public class GsmService extends LifecycleService {
    public static final String TAG = GsmService.class.getSimpleName();

    NotificationCompat.Builder notificationBuilder;
    /**
     * The starting text resource id doubles as the notification id, so startForeground and every
     * later notify replace one single notification.
     */
    private static final int NOTIFICATION_ID = AppSettings.NOTIFICATION_TEXT_STARTING;

    /**
     * Set true in onCreate and checked by MeasurementTask before a report is pushed to the check
     * registry.
     */
    private boolean running;
    private boolean screenOn;
    private boolean powerConnected;
    /**
     * uiVisible, together with powerConnected, is read by accuracyModeSupplier whenever a
     * transition resolves its target state.
     */
    private boolean uiVisible;
    private boolean forcedHigh;
    /**
     * Read for testMode, which gates notifications and toasts, and for debuggable and themeRes,
     * which choose the notification icon.
     */
    private BuildInfo settings;

    private PowerManager.WakeLock wakeLock;

    private StateMachine<State, Event> stateMachine;
    private ExtraInfoTask extraInfoTask;

    private NotificationManager notificationManager;
    /**
     * Taken when an update is scheduled, not when it runs, and used as the report timestamp and
     * the broadcast date.
     */
    private long updateStartTime;
    /**
     * Time of the last detected change in best signal; shouldExtract rejects an extraction once
     * this is 15 s or more in the past.
     */
    private long lastSignalTime;
    /**
     * Best signal seen at the last detected change, the baseline that isSignalChanged compares
     * each new reading against.
     */
    private Measurement2<Integer, Integer> lastSignal;
    private RemoteConfig.SdkState session;
    private SpeedSampler speedMeter;
    private TrafficSource speedMeterDown;
    private LocationProvider locationProvider;
    /**
     * Last position handed to the collector, kept so an identical fix can be discarded in
     * onLocationObtained.
     */
    private LocationSnapshot lastLocation;
    /**
     * Position current when the last extraction was started, so shouldExtract never extracts twice
     * for the same fix.
     */
    private LocationSnapshot lastExtractedLocation;
    private CellSignalReporter collector;
    private WifiManager wifiManager;
    /**
     * Text resource of the last notification shown; stays 0 until updateNotification first runs in
     * test mode.
     */
    private int notificationState;
    private MainThreadPoster dataRequester;
    private SignalStore signalStore;
    private SignalStore.Signal<?>[] signals;
    /**
     * True from scheduleUpdate until updateRunnable finishes, so at most one update is pending at
     * a time.
     */
    private AtomicBoolean updateScheduled;
    private ActionListener logger;

    private final IBinder binder = new LocalBinder();

    /**
     * postState carries an event as its ordinal, and stateHandler maps the ordinal back with
     * values(), so both sides depend on this declaration order.
     */
    private enum Event {
        START, DONE, POWER_ON, POWER_OFF, DONE_MODE_TIMER, EXIT, FORCE_HIGH_ON, FORCE_HIGH_OFF, UI_ON, UI_OFF, DORMANT_ON, DORMANT_OFF, PERMISSION_ERROR
    }

    /**
     * Enter action of WAITING_FOR_PERMISSION; it only changes the notification text, and that only
     * happens in test mode.
     */
    private Callback waitPermissionAction = new Callback() {

        @Override
        public void invoke() {
            updateNotification(AppSettings.NOTIFICATION_TEXT_DORMANT);
        }
    };


    /**
     * Below Android O no channel is created. On O and later a low-importance channel is registered
     * under a fixed id, and that id is returned for the builder.
     */
    private String createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }

        String channelId = "pl.rendator.sdk.channelId";
        String channelName = "Main";
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);

        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(notificationChannel);
        return channelId;
    }

    /**
     * Builds one shared builder lazily under the lock and reuses it after that. The channel and
     * the tap intent, which opens the configured main activity, are therefore set only once, and
     * buildNotification changes only the icon and texts on it.
     */
    private synchronized NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            String channelId = createNotificationChannel();
            notificationBuilder = new NotificationCompat.Builder(this, channelId);


            notificationBuilder.setOngoing(true);

            BuildInfo info = Util.instance.getBuildInfo();
            if (info.mainActivity != null) {
                Intent intent = new Intent(this, info.mainActivity);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 2 | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntent);
            }
        }
        return notificationBuilder;
    }

    /**
     * A BitmapDrawable that holds a bitmap is returned as it is, and the level is ignored in that
     * case. Any other drawable is drawn into a new ARGB bitmap of its intrinsic size after its
     * level is set, so a level-dependent drawable renders the matching image. For example, a 24x24
     * drawable at level 3 gives a 24x24 bitmap. A drawable with no intrinsic size gets a 1x1
     * bitmap.
     */
    private static Bitmap drawableToBitmap(@NonNull Drawable drawable, int level) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        Canvas canvas;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
            canvas = new Canvas(bitmap);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.setLevel(level);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Does nothing outside test mode, so notificationState is also left unchanged there. If notify
     * fails, the error is only logged and the text is still recorded.
     */
    private void updateNotification(int text) {
        if (!settings.testMode) {
            return;
        }
        notificationState = text;
        Notification notification = buildNotification(text);
        try {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        catch (Exception ex) {
            Logs.info(TAG, "Error showing notification");
        }
    }

    /**
     * Returns the larger of the upload and download speeds from the collector's traffic stats,
     * with a missing speed counted as 0. For example, tx missing and rx 3.5 gives 3.5. The result
     * is -1 until a session exists and its context is ready.
     */
    private double getSignalValue() {
        if (session == null || !session.isContextReady()) {
            return -1;
        } else {
            DataTrafficStats data = collector.getUploader().getTraffic();
            Frequency speedTx = data.getSpeedTx();
            Frequency speedRx = data.getSpeedRx();
            double txValue = speedTx.isMissing() ? 0 : speedTx.getValue();
            double rxValue = speedRx.isMissing() ? 0 : speedRx.getValue();
            return Math.max(txValue, rxValue);
        }
    }


    /**
     * Redraws the notification with the last text so that the counter icon can follow a new speed
     * sample.
     */
    private void refreshNotification() {
        updateNotification(notificationState);
    }

    /**
     * In debuggable builds the icon becomes a counter: CounterLevel picks a drawable for the
     * value, and toCount gives the drawable level used for both the small and the large icon. If
     * anything in that step fails, the theme icon is used instead. Changes are made on the shared
     * builder, so they carry over into later notifications.
     */
    private synchronized Notification buildNotification(int text) {
        CharSequence content = getText(text);


        NotificationCompat.Builder builder = getNotificationBuilder();

        if (settings.debuggable) {
            double val = getSignalValue();
            CounterLevel level = CounterLevel.forValue(val);
            try {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), level.getResourceId(), null);
                Bitmap bitmap = drawableToBitmap(drawable, level.toCount(val));
                builder.setSmallIcon(level.getResourceId(), level.toCount(val));
                builder.setLargeIcon(bitmap);
            } catch (Exception e) {
                Logs.error(TAG, "Error while preparing counter " + val, e);
                builder.setSmallIcon(settings.themeRes);
            }
        }
        else {
            builder.setSmallIcon(settings.themeRes);
        }

        builder.setContentTitle(content)
                .setContentText(content);

        return builder.build();
    }

    /**
     * Toasts go through toastHandler on the main looper so that callers on other threads can show
     * them; they appear only in test mode.
     */
    private void showToast(int message) {
        if (!settings.testMode) {
            return;
        }
        Message msg = toastHandler.obtainMessage();
        msg.arg1 = message;
        toastHandler.sendMessage(msg);
    }

    /**
     * The *_TO_* states are 10-second grace periods before an accuracy change. STARTING_TO_EXIT
     * holds an exit request until initialization reports DONE.
     */
    private enum State {
        NEW, STARTING, STARTING_TO_EXIT, RUNNING, HIGH, HIGH_TO_LOW, HIGH_FORCED, HIGH_UI, LOW, LOW_TO_HIGH, DORMANT, WAITING_FOR_PERMISSION, EXITING, CLOSING
    }


    /**
     * onPreExecute and onPostExecute run on the main thread, while doInBackground initializes
     * RemoteConfig on a worker thread and hands the resulting SDK state to onInfoLoaded.
     */
    private class ExtraInfoTask extends AsyncTask<Void, Void, RemoteConfig.SdkState> {

        @Override
        protected RemoteConfig.SdkState doInBackground(Void... voids) {
            return loadInfo(voids);
        }

        protected RemoteConfig.SdkState loadInfo(Void... voids) {
            return RemoteConfig.getInstance().initialize(GsmService.this);
        }

        @Override
        protected void onPreExecute() {
            // The observer on the grouped signal values only logs each update.
            GroupedLiveData group = SignalStore.collectValues(signalStore.signals);
            dataRequester.observe(group, GsmService.this, v -> onExtraInfoUpdated(v));
        }

        /**
         * session is assigned first because nearly every later step and callback reads it. The
         * location listener is attached before request, so any state change reported by that call
         * already reaches the state machine.
         */
        public void onInfoLoaded(RemoteConfig.SdkState result) {
            session = result;

            locationProvider = Util.instance.getLocationProvider();
            locationProvider.setListener(new LocationProvider.StateListener() {
                @Override
                public void onStateChanged(LocationProvider.State state) {
                    if (state == LocationProvider.State.WAITING_FOR_PERMISSION) {
                        stateMachine.trigger(Event.PERMISSION_ERROR);
                    }
                }
            });
            locationProvider.request(LocationProvider.Accuracy.HIGH);
            lastLocation = locationProvider.getLastLocation();

            // The speed sampler's listener refreshes traffic stats and the notification on each
            // sample, so it needs session and speedMeterDown to be set.
            TrafficProvider qualityStore = session.getQualityStore();
            speedMeterDown = qualityStore.getTrafficSource();
            speedMeter = qualityStore.getSpeedSampler();
            speedMeter.setListener(networkSpeedListener);

            // A SecurityException from any step here skips the rest of the block and fires
            // PERMISSION_ERROR in place of DONE. The live controller start, the initialized
            // broadcast and the subscription check after the block still run in both cases.
            try {
                registerPhoneListener();
                checkPermission();
                RemoteConfig.getInstance();
                collector.recordMeasurement(lastLocation);

                IntentFilter filter = new IntentFilter();
                filter.addAction("newLocationData");
                filter.addAction("pl.rendator.sdk.subscription.CHANGED");
                LocalBroadcastManager.getInstance(GsmService.this).registerReceiver(subscriptionReceiver, filter);

                IntentFilter powerFilter = new IntentFilter();
                powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                registerReceiver(powerReceiver, powerFilter);

                IntentFilter filter1 = new IntentFilter();
                filter1.addAction(Intent.ACTION_SCREEN_ON);
                filter1.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenReceiver, filter1);
                // The receiver only reports later changes, so the current plug state is read once
                // here from the sticky battery broadcast.
                GsmService.this.powerConnected  = isPluggedIn();
                updateSignalState();

                session.getUsage().start();
                Util.instance.getAutoSaveManager().isAutoSaveDue();

                if (session.isPingEnabled()) {
                    scheduleTest();
                }
                // From STARTING, DONE moves to whatever accuracyModeSupplier resolves. If EXIT
                // arrived during initialization, the machine is in STARTING_TO_EXIT and DONE moves
                // it on to EXITING.
                stateMachine.trigger(Event.DONE);
            } catch (SecurityException e) {
                Logs.info(TAG, "Security exception", e);
                stateMachine.trigger(Event.PERMISSION_ERROR);
            }
            Util.instance.getLiveController().start();
            notifyInitialized();
            Util.instance.getBillingApi().checkLocalSubscription();
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(RemoteConfig.SdkState result) {
            onInfoLoaded(result);

        }

        private void onExtraInfoUpdated(GroupedLiveData.Group objectGroup) {
            Logs.info(TAG, "Extra info signal updated");
        }
    }

    /**
     * Transitions given accuracyModeSupplier choose their target when fired, based on uiVisible,
     * forcedHigh and powerConnected; all other transitions name a fixed target.
     */
    public StateMachine<State, Event> createStateMachine() {
        StateMachineBuilder<State, Event> builder = new StateMachineBuilder<>();
        builder.from(State.NEW)
                .on(Event.START, State.STARTING);

        builder.from(State.STARTING)
                .onEnter(startAction)
                .on(Event.DONE, accuracyModeSupplier)
                .on(Event.PERMISSION_ERROR, State.WAITING_FOR_PERMISSION)
                .on(Event.EXIT, State.STARTING_TO_EXIT);

        // An exit requested during startup waits here for DONE, so export does not begin while
        // initialization is still running.
        builder.from(State.STARTING_TO_EXIT)
                .fallback(State.STARTING)
                .on(Event.DONE, State.EXITING);

        builder.from(State.RUNNING)
                .on(Event.PERMISSION_ERROR, State.WAITING_FOR_PERMISSION)
                .on(Event.EXIT, State.EXITING)
                .on(Event.FORCE_HIGH_ON, State.HIGH_FORCED)
                .on(Event.UI_ON, State.HIGH_UI);

        builder.from(State.HIGH)
                .fallback(State.RUNNING)
                .onEnter(highAccuracyAction)
                .on(Event.POWER_OFF, State.HIGH_TO_LOW);

        // When power is removed in HIGH, the enter action starts a 10 s timer. POWER_ON within
        // that time returns to HIGH, and expiry moves to LOW. The exit action cancels the timer so
        // it cannot fire after the state is left.
        builder.from(State.HIGH_TO_LOW)
                .fallback(State.HIGH)
                .onEnter(modeScheduleAction)
                .onExit(modeCancelAction)
                .on(Event.POWER_ON, State.HIGH)
                .on(Event.DONE_MODE_TIMER, State.LOW);

        // On entering LOW the wake lock is released and a 5-minute dormant timer is started;
        // leaving LOW cancels that timer.
        builder.from(State.LOW)
                .fallback(State.RUNNING)
                .onEnter(lowAccuracyAction)
                .onExit(dormantCancelAction)
                .on(Event.POWER_ON, State.LOW_TO_HIGH)
                .on(Event.DORMANT_ON, State.DORMANT);

        // This mirrors HIGH_TO_LOW: power must stay connected for 10 s before HIGH is entered, and
        // POWER_OFF in the meantime returns to LOW.
        builder.from(State.LOW_TO_HIGH)
                .fallback(State.LOW)
                .onEnter(modeScheduleAction)
                .onExit(modeCancelAction)
                .on(Event.POWER_OFF, State.LOW)
                .on(Event.DONE_MODE_TIMER, State.HIGH)
                .on(Event.DORMANT_ON);

        // A signal change fires DORMANT_OFF and returns to LOW, whose enter action starts the
        // dormant timer again.
        builder.from(State.DORMANT)
                .fallback(State.RUNNING)
                .onEnter(dormantAction)
                .on(Event.DORMANT_OFF, State.LOW)
                .on(Event.POWER_ON, State.LOW_TO_HIGH);

        builder.from(State.HIGH_FORCED)
                .fallback(State.HIGH)
                .on(Event.FORCE_HIGH_OFF, accuracyModeSupplier)
                .on(Event.POWER_OFF);

        // UI_OFF goes wherever the flags point now; for example, with power connected it goes to
        // HIGH, and without power to LOW.
        builder.from(State.HIGH_UI)
                .fallback(State.HIGH)
                .on(Event.UI_OFF, accuracyModeSupplier)
                .on(Event.POWER_OFF)
                .on(Event.FORCE_HIGH_ON);

        // The next start command resumes from here straight into an accuracy state, without
        // running startAction again.
        builder.from(State.WAITING_FOR_PERMISSION)
                .onEnter(waitPermissionAction)
                .on(Event.START, accuracyModeSupplier)
                .on(Event.EXIT, State.EXITING);

        builder.from(State.EXITING)
                .onEnter(exitAction)
                .on(Event.DONE, State.CLOSING);

        builder.from(State.CLOSING)
                .onEnter(closeAction);

        // Unsupported triggers are passed to this listener, which only logs them at debug level.
        StateMachine<State, Event> stateMachine = new StateMachine<>(State.NEW, builder);
        stateMachine.setErrorListener(new ErrorListener<State, Event>() {
            @Override
            public void onUnsupportedTrigger(State state, Event event) {
                Logs.debug(TAG, "State " + state +  " does not support trigger " + event);
            }
        });
        stateMachine.setLogListener(new LogListener() {
            @Override
            public void log(String tag, String content) {
                Logs.info(TAG, content);
            }
        });
        return stateMachine;
    }

    private Callback startAction = new Callback() {

        @Override
        public void invoke() {
            // Every path to EXITING passes through STARTING, so logger is set before exitAction
            // uses it.
            logger = Util.instance.getActionListener();
            logger.perform("STARTING");
            if (!ParseUtils.initParse(GsmService.this)) {
                // This is deferred rather than triggered directly, because it is called from the
                // STARTING enter callback. DONE follows so STARTING_TO_EXIT can move on.
                postState(Event.EXIT);
                postState(Event.DONE);
                return;
            }
            RemoteConfig config = RemoteConfig.getInstance();
            config.markHold();

            extraInfoTask =  new ExtraInfoTask();
            extraInfoTask.execute();
        }
    };

    /**
     * exportAll reports progress through onTaskState. Only DONE and CANCEL post DONE, which moves
     * EXITING to CLOSING.
     */
    private Callback exitAction = new Callback() {

        private void onTaskState(Task2.TaskState state, ExportTask.ExportRequest request) {
            switch (state) {
                case DONE:
                case CANCEL:
                    postState(Event.DONE);
                    break;
            }
        }
        @Override
        public void invoke() {
            logger.perform("EXITING");
            updateNotification(AppSettings.NOTIFICATION_TEXT_EXITING);

            Util.instance.getAutoSaveManager().exportAll((s, r) -> onTaskState(s, r));
        }
    };

    private Callback closeAction = new Callback() {


        @Override
        public void invoke() {

            // Shutdown order: notifications, active test and sync are stopped first. release() then
            // stops the collector and location and releases the receivers and the wake lock, and
            // the upload queue is flushed before stopSelf.
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            Util.instance.getTestManager().cancel();
            Util.instance.getLiveController().stop();
            if (speedMeter != null) {
                speedMeter.setListener(null);
            }
            release();
            showToast(AppSettings.MSG_CLOSED);
            stopSelf();
        }
    };

    /**
     * Stops the pending test and update, the collector and location updates, and releases the
     * receivers and the wake lock. Both the exit path and a destroy without it call this.
     */
    private void release() {
        // The null checks cover an exit or destroy that happens before initialization has set up
        // location and receivers.
        testHandler.removeCallbacks(testRunnable);
        updateHandler.removeCallbacks(updateRunnable);
        collector.stopListening();
        if (locationProvider != null) {
            locationProvider.stop();
        }
        if (subscriptionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(subscriptionReceiver);
        }
        // unregisterSafely absorbs the exception Android throws for a receiver that was never
        // registered, for example when initialization hit a SecurityException first.
        unregisterSafely(powerReceiver);
        unregisterSafely(screenReceiver);
        releaseWakeLock();
    }

    /**
     * The field is cleared so that highAccuracyAction creates a new lock the next time HIGH is
     * entered.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    private void unregisterSafely(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            Logs.info(TAG, "Failed to unregister", ex);
        }
    }
    /**
     * Runs on the main looper, so a posted event fires only after the current callback and
     * transition have returned.
     */
    @SuppressLint("HandlerLeak")
    private final Handler stateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            stateMachine.trigger(Event.values()[msg.arg1]);
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler toastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(GsmService.this, msg.arg1, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Carries the event as its ordinal; for example, EXIT is sent as 5 and decoded by values()[5].
     */
    private void postState(Event e) {
        Message msg = stateHandler.obtainMessage();
        msg.arg1 = e.ordinal();
        stateHandler.sendMessage(msg);
    }

    /**
     * The wake lock is created on first use and acquired only if not held. With reference
     * counting, a second acquire would need a second release before the lock is freed. The lock
     * stays held until LOW is entered or release runs.
     */
    private Callback highAccuracyAction = new Callback() {

        @Override
        public void invoke() {
            Logs.info(TAG, "Setting accuracy to high");
            locationProvider.request(LocationProvider.Accuracy.HIGH);
            updateNotification(AppSettings.NOTIFICATION_TEXT_HIGH);
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GsmService:WakeLogTag");
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    };

    /**
     * Dropping to low accuracy also starts the 5-minute countdown to DORMANT.
     */
    private Callback lowAccuracyAction = new Callback() {

        @Override
        public void invoke() {
            Logs.info(TAG, "Setting accuracy to low");
            locationProvider.request(LocationProvider.Accuracy.LOW);
            updateNotification(AppSettings.NOTIFICATION_TEXT_LOW);
            releaseWakeLock();
            scheduleDormant();
        }
    };

    /**
     * The wake lock is already released here, because DORMANT is only reached from LOW or
     * LOW_TO_HIGH.
     */
    private Callback dormantAction = new Callback() {

        @Override
        public void invoke() {
            Logs.info(TAG, "Setting accuracy to very low");
            locationProvider.request(LocationProvider.Accuracy.VERY_LOW);
        }
    };

    /**
     * The constructor runs on the calling thread and builds the report together with the JSON of
     * the store's signals. The background step pushes the report into the check registry only
     * while running is true and the machine reports RUNNING; if that push fails with a
     * ValueException, the measurement is logged as lost.
     */
    private class MeasurementTask extends AsyncTask<Void, Void, SignalReport> {

        private final SignalReport measurement;

        public MeasurementTask(long dateTime, pl.rendator.rfcore.signal.LocationSnapshot location, CellRecord cellRecord, SignalStrengthSnapshot signal, SignalState state, PowerInteractiveState interactive, DataTrafficStats data) {
            measurement = SignalReport.create(dateTime, location, cellRecord, signal, state, interactive, data, buildJson());
        }

        @Override
        protected SignalReport doInBackground(Void... voids) {
            return extract(voids);
        }

        protected SignalReport extract(Void... voids) {
            Logs.info(TAG, "Extracting measurement");
            if (running && stateMachine.isInState(State.RUNNING)) {
                try {
                    session.getCheckRegistry().get(SignalReport.class).update(measurement);
                } catch (ValueSource.ValueException ex) {
                    Logs.debug(TAG, "Measurement data lost: " + Logs.messageOf(ex));
                }
            }
            return measurement;
        }

        @Override
        protected void onPostExecute(SignalReport report) {
            onExtractionFinished(report);
        }

        /**
         * Runs on the main thread. In RUNNING it broadcasts newGsmData with the report's
         * acquisition time, checks whether an auto-save is due, and exports if the live provider
         * asks for it.
         */
        protected void onExtractionFinished(SignalReport report) {
            if (stateMachine.isInState(State.RUNNING)) {
                broadcastGsmData(report.getAcquiredAt());
                Util.instance.getAutoSaveManager().isAutoSaveDue();
                if (session.getLiveProvider().shouldExport()) {
                    Util.instance.getAutoSaveManager().exportIfEnabled(null);
                }
            }
            super.onPostExecute(report);
        }
    }

    final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // The snapshot is recorded before onSignalStrengthUpdated compares the best signal it
            // reads back from the collector's report.
            SignalStrengthSnapshot value = SignalStrengthSnapshot.fromSignalStrength(signalStrength);
            Logs.info(TAG, "Signal strength obtained: " + value.getBestSignal().formatValue());
            collector.recordSnapshot(value);
            onSignalStrengthUpdated();
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Logs.info(TAG, "Call state changed");
            // A call state change schedules an update only when the Wi-Fi permission check passes,
            // whereas a service state change below schedules one either way.
            if(checkPermission()) {
                scheduleUpdate();
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            Logs.info(TAG, "Service state changed");
            checkPermission();
            scheduleUpdate();
        }

        @Override
        public void onDataConnectionStateChanged(int networkType) {
            Logs.info(TAG, "Data connection state changed");
            checkPermission();
        }

    };

    /**
     * Each speed sample stores a fresh traffic snapshot and redraws the notification, whose
     * counter icon depends on those speeds.
     */
    private final SpeedSampler.Listener networkSpeedListener = new SpeedSampler.Listener() {
        @Override
        public void onSpeedUpdate(SpeedSampler sampler) {
            Logs.info(TAG, "Network speed changed");
            updateCellInfo();
            refreshNotification();
        }
    };

    /**
     * Callback for the optional export started on a subscription change. On STARTED or CANCEL,
     * listening is stopped, usage is created again and the phone listener is registered again;
     * DONE needs nothing.
     */
    private void onTaskState(Task2.TaskState state, ExportTask.ExportRequest data) {
        switch (state) {

            case STARTED:
            case CANCEL:
                collector.stopListening();
                RemoteConfig.getInstance().createUsage(this);

                registerPhoneListener();
                break;
            case DONE:
                break;
        }
    }

    /**
     * Bound clients use the returned service to call setUiVisible and exit.
     */
    public class LocalBinder extends Binder {
        public GsmService getService() {
            // Return this instance so clients can call public methods
            return GsmService.this;
        }
    }

    // Extraction happens only for a fresh signal reading on a fresh, not yet used position
    private boolean shouldExtract(LocationSnapshot lastExtractedLocation) {

        // Worked cases: a signal change 20 s ago fails the 15 s test; a fix whose createdAt equals
        // that of the last extracted fix fails; a fix more than 60 s old by either createdAt or
        // its own time fails. A disabled filter skips all checks.
        if (session.isFilterDisabled()) {
            return true;
        }
        long currentTime = new Date().getTime();
        if (currentTime - lastSignalTime >= 15000L) {
            Logs.info(TAG, "Signal strength stale - extraction discarded");
            return false;
        }
        LocationSnapshot lastLocation = locationProvider.getLastLocation();

        if (lastLocation == null) {
            Logs.info(TAG, "Location unknown - extraction discarded");
            return false;
        }

        if (lastExtractedLocation != null && (lastExtractedLocation.getCreatedAt() == lastLocation.getCreatedAt())) {
            Logs.info(TAG, "Signal already extracted on this position - extraction discarded");
            return false;
        }
        if (currentTime - lastLocation.getCreatedAt() > 60000L
                || currentTime - lastLocation.getTime() > 60000L) {
            Logs.info(TAG, "Position stale - extraction discarded");
            return false;
        }
        return true;
    }


    /**
     * A null reading counts as a value in the comparison: null to null is unchanged, null to -90
     * is changed, -90 to null is changed, and -90 to -90 is unchanged.
     */
    private boolean isSignalChanged(Measurement2<Integer, Integer> older, Measurement2<Integer, Integer> newer) {
        Integer olderValue = older == null ? null : older.getValue();
        Integer newerValue = newer == null ? null : newer.getValue();
        if (olderValue == null) {
            return newerValue != null;
        }
        return !olderValue.equals(newerValue);
    }

    private boolean isPluggedIn() {
        // Registering a null receiver returns the sticky battery intent without subscribing.
        // EXTRA_PLUGGED is 0 on battery, and the default of -1 is used if the extra is absent;
        // neither counts as plugged in.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // LifecycleService needs super.onBind to dispatch its lifecycle events before the local
        // binder is returned.
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The machine is created before any listener or start command can trigger it.
        stateMachine = createStateMachine();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        running = true;
        updateScheduled = new AtomicBoolean(false);
        // Starting the timer at creation lets extraction pass the 15 s staleness test before any
        // signal change is seen.
        lastSignalTime = new Date().getTime();
        extraInfoTask = null;
        powerConnected = false;
        forcedHigh = false;
        uiVisible = false;
        screenOn = true;
        dataRequester = Util.instance.getMainThreadPoster();
        collector = Util.instance.getCellSignalReporter();
        settings = Util.instance.getBuildInfo();
        signalStore = Util.instance.getSignalStore();
        // The store's signals that buildJson attaches to every report.
        signals = signalStore.signals.toArray(new SignalStore.Signal[0]);
        if (settings.testMode) {
            startForeground(NOTIFICATION_ID, buildNotification(AppSettings.NOTIFICATION_TEXT_STARTING));
        }
    }

    @Override
    public void onDestroy() {
        // When the service stops without the exit path, closeAction has not released anything.
        if (stateMachine != null && !stateMachine.isInState(State.CLOSING)) {
            release();
        }
        AppComponent component = Util.instance;
        if (component == null) {
            return;
        }
        RemoteConfig config = component.getRemoteConfig();
        if (config == null) {
            return;
        }
        // The SDK is stopped before super.onDestroy.
        config.stopSdk();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (settings.testMode) {
            // A later start command keeps the text of the state the service is in.
            startForeground(NOTIFICATION_ID, buildNotification(notificationState != 0 ? notificationState : AppSettings.NOTIFICATION_TEXT_STARTING));
        }
        Logs.info(TAG, "Received start id " + startId + ": " + intent);
        if (Util.instance != null) {
            // START is handled only in NEW and WAITING_FOR_PERMISSION, so a repeated start command
            // while running is just logged as unsupported.
            stateMachine.trigger(Event.START);
        } else {
            Logs.error(TAG, "Skipping start because not all dependencies were initialized");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created during construction on the main thread, so updates run on the main looper.
     */
    private final Handler updateHandler = new Handler();
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // The signal broadcast and the flag reset below happen even when extraction is
            // rejected, so the next change can schedule a new update.
            if (shouldExtract(lastExtractedLocation)) {
                SignalReport uploader = collector.getUploader();
                // Recorded before the task runs, so a later update on the same fix is rejected.
                lastExtractedLocation = locationProvider.getLastLocation();
                MeasurementTask task = new MeasurementTask(updateStartTime, uploader.getLocation(), uploader.getCell(), uploader.getSignal(), uploader.getNetwork(), uploader.getSystem(), uploader.getTraffic());
                task.execute();
            }
            broadcastGsmSignal(updateStartTime);
            updateScheduled.set(false);
        }
    };

    /**
     * The filter holds only the location and subscription actions, so any intent other than a
     * subscription change is treated as a new location.
     */
    private final BroadcastReceiver subscriptionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("pl.rendator.sdk.subscription.CHANGED".equals(intent.getAction())) {
                registerStateListener();
            } else {
                onLocationObtained();
            }
        }

    };

    /**
     * A fix is discarded when latitude, longitude and accuracy all exactly equal those of the last
     * one; any difference in a single value records it and schedules an update.
     */
    private void onLocationObtained() {
        Logs.info(TAG, "Location obtained");
        LocationSnapshot location = locationProvider.getLastLocation();
        if (lastLocation != null) {
            if (lastLocation.getLatitude() == location.getLatitude() &&
                    lastLocation.getLongitude() == location.getLongitude() &&
                    lastLocation.getAccuracy() == location.getAccuracy()) {
                Logs.info(TAG, "Position not changed - update discarded");
                return;
            }
        }
        lastLocation = location;
        collector.recordMeasurement(location);
        scheduleUpdate();
    }

    private void registerStateListener() {
        // A subscription change runs the optional export, and its progress drives onTaskState.
        Util.instance.getAutoSaveManager().exportOptional((s, r) -> onTaskState(s, r), true);
    }
    private void broadcastGsmData(long updateStartTime) {
        Intent intent = new Intent("newGsmData");
        intent.putExtra("date", updateStartTime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastGsmSignal(long updateStartTime) {
        Intent intent = new Intent("newGsmSignal");
        intent.putExtra("date", updateStartTime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Stores a traffic snapshot built from both meters; on a SecurityException, empty stats are
     * recorded in its place and false is returned.
     */
    private boolean updateCellInfo() {
        try {
            DataTrafficStats data = DataTrafficStats.snapshot(speedMeterDown, speedMeter);
            collector.recordReading(data);
            return true;
        } catch (SecurityException ex) {
            Logs.info(TAG, "Security exception");
            collector.recordReading(DataTrafficStats.empty());
            return false;
        }
    }

    /**
     * When the collector's Wi-Fi update fails, PERMISSION_ERROR is fired so the machine moves to
     * WAITING_FOR_PERMISSION.
     */
    private boolean checkPermission() {
        if (!collector.updateWifi(wifiManager)) {
            stateMachine.trigger(Event.PERMISSION_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Records a combined screen and power sample; it is called at startup and on every power or
     * screen broadcast.
     */
    private void updateSignalState() {
        PowerInteractiveState state = buildState();
        collector.recordSample(state);
    }

    private PowerInteractiveState buildState() {
        return PowerInteractiveState.of(screenOn, powerConnected);
    }

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logs.info(TAG, "Power info obtained");
            // The flag is set before the trigger, so any supplier evaluated during or after the
            // transition reads the new value.
            if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                powerConnected = false;
                stateMachine.trigger(Event.POWER_OFF);
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                powerConnected = true;
                stateMachine.trigger(Event.POWER_ON);
            }
            updateSignalState();
        }

    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String message;
            // Screen changes only update the sample and do not move the state machine.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                message = "Interactive info obtained: OFF";
                screenOn = false;
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                message = "Interactive info obtained: ON";
                screenOn = true;
            } else {
                message = "Interactive info obtained: OTHER";
            }
            Logs.info(TAG, message);
            updateSignalState();
        }

    };

    final private Runnable modeTimerRunnable = new Runnable() {
        @Override
        public void run() {
            stateMachine.trigger(Event.DONE_MODE_TIMER);
        }
    };
    private final Handler modeHandler = new Handler();

    /**
     * HIGH_TO_LOW and LOW_TO_HIGH share one runnable, so the matching removeCallbacks in
     * modeCancelAction clears the timer for either state.
     */
    private Callback modeScheduleAction = new Callback() {

        @Override
        public void invoke() {
            Logs.info(TAG, "Accuracy mode change schedule: " + stateMachine.getState());
            modeHandler.postDelayed(modeTimerRunnable, 10000L);
        }
    };

    private Callback modeCancelAction = new Callback() {

        @Override
        public void invoke() {
            Logs.info(TAG, "Accuracy mode change cancel: " + stateMachine.getState());
            modeHandler.removeCallbacks(modeTimerRunnable);
        }
    };

    /**
     * Coalesces bursts of changes. For example, with a 5000 ms interval, a signal change at t=0
     * schedules a run at 5000 ms, a new fix at 2000 ms is ignored, and the run clears the flag.
     * session must already be set.
     */
    private void scheduleUpdate() {
        if (!updateScheduled.compareAndSet(false, true)) {
            return;
        }
        Logs.info(TAG, "Scheduling update...");
        updateStartTime = System.currentTimeMillis();
        updateHandler.postDelayed(updateRunnable, session.getUpdateInterval());
    }


    final private Runnable dormantRunnable = new Runnable() {
        @Override
        public void run() {
            stateMachine.trigger(Event.DORMANT_ON);
        }
    };

    private void scheduleDormant() {
        // 300000 ms is 5 minutes, after which DORMANT_ON is fired.
        dormantHandler.postDelayed(dormantRunnable, 300000L);
    }

    /**
     * Called on each signal change. In LOW the 5-minute countdown restarts; in DORMANT the machine
     * returns to LOW, which starts the countdown again; in other states nothing happens.
     */
    private void updateDormantState() {
        switch (stateMachine.getState()) {
            case LOW: {
               cancelDormant();
               scheduleDormant();
               break;
            }
            case DORMANT: {
                stateMachine.trigger(Event.DORMANT_OFF);
                break;
            }
        }
    }

    private final Handler dormantHandler = new Handler();

    private Callback dormantCancelAction = new Callback() {
        @Override
        public void invoke() {
            cancelDormant();
        }
    };

    private void cancelDormant() {
        dormantHandler.removeCallbacks(dormantRunnable);
    }

    private void onSignalStrengthUpdated() {
        Measurement2<Integer, Integer> newer = collector.getUploader().getSignal().getBestSignal();
        // On a change both the baseline and its time are updated, so shouldExtract measures
        // staleness from this moment.
        if (isSignalChanged(lastSignal, newer)) {
            lastSignal = newer;
            lastSignalTime = new Date().getTime();
            Logs.info(TAG, "Signal strength changed: " + newer.formatValue());
            scheduleUpdate();
            updateDormantState();
        } else {
            Logs.info(TAG, "Signal strength not changed - discarding.");
        }
    }

    /**
     * The flag is set before the trigger so that UI_OFF, resolved through accuracyModeSupplier,
     * does not choose HIGH_UI again.
     */
    public void setUiVisible(boolean visible) {
        if (visible) {
            uiVisible = true;
            stateMachine.trigger(Event.UI_ON);
        } else {
            uiVisible = false;
            stateMachine.trigger(Event.UI_OFF);
        }
    }

    /**
     * From STARTING this leads to STARTING_TO_EXIT; from WAITING_FOR_PERMISSION it leads to
     * EXITING.
     */
    public void exit() {
        stateMachine.trigger(Event.EXIT);
    }

    public void notifyInitialized() {
        Intent intent = new Intent("pl.rendator.sdk.INITIALIZED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Priority is UI first, then forced, then power; for example, no UI, not forced and on power
     * gives HIGH, while the same without power gives LOW.
     */
    StateSupplier<State> accuracyModeSupplier = new StateSupplier() {

        @Override
        public Object get() {
            return resolveState();
        }

        public State resolveState() {
            if (uiVisible) {
                return State.HIGH_UI;
            }
            if (forcedHigh) {
                return State.HIGH_FORCED;
            } else return powerConnected ? State.HIGH : State.LOW;
        }
    };

    /**
     * Retry delay in seconds for the first ping test; it doubles on each retry up to a cap.
     */
    private long retryDelay = 2;

    /**
     * The ping test runs at once if the installation is already saved; otherwise the check repeats
     * with a growing delay.
     */
    private void scheduleTest() {
        if (session.isInstallationSaved()) {
            runTest();
        } else {
            Logs.info(TAG, "Scheduling first test in: " + retryDelay + "s");
            scheduleRetry();
        }
    }

    private final Handler testHandler = new Handler();
    private final Runnable testRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleTest();
        }
    };

    /**
     * The wait is posted with the current value before doubling, so the waits are 2, 4, 8, 16, 32,
     * 64, 128 and 256 s, then 300 s each time after that.
     */
    private void scheduleRetry() {
        testHandler.postDelayed(testRunnable, retryDelay * 1000);
        retryDelay *= 2;
        long MAX_DELAY = (long) 5 * 60; // 5 min
        if (retryDelay > MAX_DELAY) {
            retryDelay = MAX_DELAY;
        }
    }

    /**
     * Starts a ping test with a system trigger; the created test is cast to BaseParseTest before
     * it is given to the test manager.
     */
    private void runTest() {
        Util.instance.getTestManager()
                .start((BaseParseTest) Util.instance.getParseTemplate()
                        .createTest(TestType.PING,
                                new TestParams2.TestParamsBuilder().setTrigger(TestTrigger.SYSTEM).build(),
                                false));
    }

    private void registerPhoneListener() {
        collector.startListening(phoneStateListener);
    }

    /**
     * Serializes the signals captured in onCreate through the store returned by Util.instance at
     * call time.
     */
    private JSONObject buildJson() {
        return Util.instance.getSignalStore().toJson(signals);
    }
}
