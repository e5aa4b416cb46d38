/*
 * Keeps a repeating "iamAlive" heartbeat running on a main-thread Handler while started, and
 * applies the command that each response carries. Each round in refreshLive first arms a long
 * fallback timer. It then fetches an id, sends a StatusRequest through the cloud function and, in
 * onLiveResponse, updates the email, handles the command and re-arms the normal timer. The
 * interval, user id and last command id carry over between rounds: commands set the interval, and
 * the id values are sent back in the next request. Local broadcasts force an immediate round.
 */
package pl.rendator.rfcore.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.objectid.ObjectIdFetcher;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.live.Command;
import pl.rendator.rfcore.scheduler.Scheduler2;
import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.b.testmanager.TestManager;

/**
 * Periodically reports the state of this installation with the "iamAlive" cloud function
 * and runs the command returned in the response
 */
@Singleton
public class LiveController  {
    public static final String TAG = "a";

    private final ObjectIdFetcher commandApi;
    private final RemoteConfig core;
    private final ParseSessionManager parseClient;

    /**
     * Posted rounds run on the main thread, whatever thread scheduled them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String userId;
    private String email;
    private String cachedEmail;
    /**
     * Delay between rounds in milliseconds. Commands change it through clampInterval, and it is
     * sent to the server in seconds.
     */
    private int interval = 60000;
    /**
     * Only gates postRefresh: a round triggered while stopped still sends a request but schedules
     * no follow-up.
     */
    private boolean running = false;

    /**
     * Kept as one instance so cancelRefresh can remove exactly the callbacks that were posted with
     * it.
     */
    private final Runnable refreshRunnable = this::refreshLive;
    private final TestManager testRunner;
    private final Scheduler2 scheduler;
    private final ParseTemplate templateFactory;
    private final CellSignalReporter signalSource;
    /**
     * Id of the most recent command received, reported in every later request; nothing here clears
     * it.
     */
    private String lastCommandId;

    @Inject
    public LiveController(RemoteConfig core, LocalBroadcastManager broadcaster, ObjectIdFetcher commandApi, TestManager testRunner, Scheduler2 scheduler, CellSignalReporter signalSource, ParseTemplate templateFactory, ParseSessionManager parseClient) {
        this.core = core;

        this.commandApi = commandApi;
        this.testRunner = testRunner;
        this.scheduler = scheduler;
        this.signalSource = signalSource;
        this.templateFactory = templateFactory;
        this.parseClient = parseClient;

        // Each of these three actions cancels the pending round and runs one at once, whether or
        // not the controller is started.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pl.rendator.sdk.scheduler.START");
        intentFilter.addAction("pl.rendator.sdk.scheduler.STOP");
        intentFilter.addAction("pl.rendator.rfcore.live.REFRESH");

        broadcaster.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cancelRefresh();
                refreshLive();
            }
        }, intentFilter);
    }

    public void start() {
        // Guarded so a second start does not launch a second chain of rounds.
        if (running) return;
        running = true;

        refreshLive();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;

        // Removing the pending callback only stops future rounds. A request already in flight
        // still completes and handles its command, but its postRefresh does nothing because
        // running is now false.
        cancelRefresh();
    }

    /**
     * Keeps a command interval between 10 s and 24 h, in milliseconds. Example: a live interval of
     * 5 s arrives as 5000 and becomes 10000, while 100000 s arrives as 100000000 and is cut to
     * 86400000.
     */
    private int clampInterval(int interval) {
        if (interval < 10000) {
            return 10000;
        }
        if (interval > 86400000) {
            return 86400000;
        }
        return interval;
    }

    /**
     * Runs whether the chain succeeded or failed, including a failed id fetch that skipped
     * sendAliveRequest. Either way restartRefresh re-arms the normal delay, which is 30 s while no
     * user id is known.
     */
    private Void onLiveResponse(Task<Map<String, Object>> result) throws Exception {
        Logs.info(TAG, "Live response " + !result.isFaulted());
        if (!result.isFaulted()) {
            LiveResponse response = new LiveResponse(result.getResult());
            if (response.hasEmail()) {
                updateEmail(response.getEmail());
            }

            handleCommand(response.getCommand());
        }

        restartRefresh();
        return null;
    }

    private synchronized void postRefresh(long delay) {
        if (running) {
            handler.postDelayed(refreshRunnable, delay);
        }
    }

    /**
     * Handled in priority order: an action ends handling, then a schedule, then a one-off test or
     * script. The command id and any new interval are recorded first, so they take effect even
     * when an action or schedule returns early.
     */
    private void handleCommand(Command command) {
        if (command == null) {
            return;
        }

        lastCommandId = command.getObjectId();
        if (command.hasLiveInterval()) {
            interval = clampInterval(command.getLiveInterval() * 1000);
        }
        if (command.hasAction()) {
            // Only STOP has an effect; any other action is ignored but still ends handling.
            switch (command.getAction()) {
                case STOP:
                    scheduler.stop();
                    testRunner.cancel();
                    break;
            }
            return;
        }
        if (command.hasSchedule()) {
            // Interval and repeat interval arrive in seconds and are multiplied into milliseconds;
            // min distance, max count and start time are passed unchanged.
            TestSchedule.TestScheduleBuilder builder = new TestSchedule.TestScheduleBuilder();
            if (command.hasScheduleInterval()) {
                builder.withInterval(command.getScheduleInterval() * 1000);
            }

            if (command.hasScheduleMinDistance()) {
                builder.withMinDistance(command.getScheduleMinDistance());
            }

            if (command.hasScheduleMaxCount()) {
                builder.withMaxCount(command.getScheduleMaxCount());
            }

            if (command.hasScheduleRepeatInterval()) {
                builder.withRepeatInterval((long) (command.getScheduleRepeatInterval() * 1000));
            }

            if (command.hasScheduleStartAt()) {
                builder.withStartAt((long) command.getScheduleStartAt());
            }

            if (command.hasTest()) {
                builder.withTestType(command.getTest());
            }

            // Stopping first replaces any running schedule rather than running two.
            scheduler.stop();
            scheduler.start(builder.build());
            return;
        }
        // When a command has both a test and a script, a satisfied condition runs only the test.
        // An unsatisfied one runs neither, because the script branch checks the same condition.
        if (command.hasTest() && command.getCondition().isSatisfied()) {
            // Test types not listed below are ignored.
            switch (command.getTest()) {
                case FEEDBACK:
                    Util.instance.getFeedbackReporter().report("live " + command.getObjectId());
                    break;
                case VKONTAKTE:
                case YOUTUBE:
                case FULL_AND_VIDEO:
                case VKONTAKTE_PRO:
                case FULL_AND_VKONTAKTE:
                case PING:
                case FULL:
                case YOUTUBE_PRO:
                case FULL_AND_YOUTUBE:
                case FULL_AND_VIDEO_PRO:
                case FULL_AND_YOUTUBE_PRO:
                case FULL_AND_VKONTAKTE_PRO:
                    testRunner.start(
                            (BaseParseTest) templateFactory.createTest(command.getTest(), command.getTestParams(), command.getTestLoop())
                    );
                    break;
            }
        } else if (command.hasScript() && command.getCondition().isSatisfied()) {
            testRunner.start(
                    templateFactory.createJsonTest(command.getScript().getScript(), command.getTestParams(), command.getTestLoop())
            );
        }
    }

    private Task<Map<String, Object>> sendAliveRequest(Task<String> idResult) throws Exception {
        // Stores the fetched id and re-arms the normal timer before the call, replacing the longer
        // fallback set in refreshLive. If the request then never answers, the next round still
        // comes after one interval: with the default of 60000 ms that is 60 s after the id
        // arrives, not 360 s.
        userId = idResult.getResult();
        restartRefresh();

        RemoteConfig.SdkState state = core.getState();

        // The interval goes out in seconds, so the default of 60000 ms is sent as 60.
        StatusRequest req = new StatusRequest(
                userId,
                email,
                interval / 1000,
                lastCommandId,
                testRunner.getTestQueue(),
                scheduler,
                signalSource.getUploader(),
                state.getLiveFields()
        );

        return parseClient.callCloudFunction("iamAlive", req.getFields());
    }

    /**
     * Compares against the last email taken from a response, not the current one. A setEmail value
     * is therefore replaced only when the server sends a different address than before. Example:
     * the server sends a, the user sets b, the server sends a again, and b stays.
     */
    private void updateEmail(String email) {
        if (TextUtils.equals(cachedEmail, email)) {
            return;
        }
        this.email = email;
        this.cachedEmail = email;
    }

    /**
     * Fallback delay for a round whose chain never finishes: 30 s without a user id, otherwise the
     * interval plus five minutes, e.g. 60000 + 300000 = 360000 ms.
     */
    private synchronized void scheduleLongRefresh() {
        postRefresh(userId == null ? 30000L : interval + 300000);
    }

    private synchronized void scheduleNextRefresh() {
        postRefresh(userId == null ? 30000L : interval);
    }

    private synchronized void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Cancelling before posting keeps rounds from piling up, since postDelayed would otherwise
     * queue a second copy of the runnable.
     */
    private synchronized void restartRefresh() {
        cancelRefresh();
        scheduleNextRefresh();
    }

    private void refreshLive() {
        Logs.info(TAG, "Updating live");
        // Arming the fallback before the request keeps rounds going even if the chain stalls; the
        // chain's own timer replaces it once the id arrives.
        scheduleLongRefresh();
        commandApi.getId()
                .onSuccessTask(this::sendAliveRequest)
                .continueWith(this::onLiveResponse);
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }
}
