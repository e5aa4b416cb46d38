/*
 * Measures how a media stream plays by driving an ExoPlayer through a hierarchical state machine
 * that runs on the main looper. execute posts the machine's construction and the INIT event to the
 * main thread, then blocks its caller on a latch until FINISHED is entered. Entry and exit
 * callbacks create and release the player and view, start and cancel timeouts on the shared
 * Handler, and record times and received byte counts in fields. Player listeners, view attach
 * callbacks and a 100 ms position poller turn playback into events. The getters read those fields
 * afterwards to report stalls, bytes and throughput.
 */
package pl.rendator.rfcore.tests;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.statemachine.engine.core.StateMachine;
import com.statemachine.engine.core.StateMachineBuilder;
import com.statemachine.engine.core.delegates.Callback;
import com.statemachine.engine.core.delegates.ErrorListener;
import com.statemachine.engine.core.delegates.Transition;
import com.statemachine.engine.core.logging.LogListener;
import com.statemachine.engine.core.triggers.TriggerKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlResponseInfo;

import pl.rendator.rfcore.ViewEventRouter;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.network.TrafficSource;
import pl.rendator.rfcore.scheduler.Scheduler;

public class StreamingTest extends StatefulTask {

    private final static String TAG = "r";
    private final Context context;
    private final ViewEventRouter playerHost;
    private final Scheduler scheduler;
    /**
     * A single parameterized trigger carries a StreamError into errorHandler on every failure
     * path: missing URLs, no video host, timeouts and player errors.
     */
    private final TriggerKey<StreamError, StreamState, StreamEvent> errorTrigger =
            new TriggerKey<>(StreamEvent.ERROR, StreamError.class);
    /**
     * Errors other than a prepare timeout that occur in PREPARING go back to INITIALIZATION, which
     * tries the next URL. Anything else ends the test as failed and keeps the error for
     * getErrorMessage().
     */
    private final Transition<StreamError, StreamState> errorHandler = new Transition<StreamError, StreamState>() {
        @Override
        public StreamState apply(StreamError streamError) {
            Logs.info(TAG, "Handling error " + streamError);
            if (streamError != StreamError.PREPARING_TIMEOUT) {
                if (stateMachine.isInState(StreamState.PREPARING)) {
                    return StreamState.INITIALIZATION;
                }
            }

            // Clearing passed here overrides the true set by testStartAction, so isSuccessful
            // reports failure.
            passed = false;
            error = streamError;
            return StreamState.FINISHED;
        }
    };
    private final Callback initAction = new Callback() {
        // Returns the element after current, or the first element when current is null. With [a,
        // b], null gives a, a gives b, and b or an unknown value gives null.
        private String nextUrl(List<String> urls, String current) {
            if (urls == null) {
                return null;
            }

            boolean chooseNext = current == null;
            for (String url : urls) {
                if (chooseNext) {
                    return url;
                }

                // Identity comparison works because currentUrl only ever holds an object taken
                // from this same list.
                chooseNext = current == url;
            }

            return null;
        }

        private Uri resolveUri() {
            String url = nextUrl(urls, currentUrl);
            if (url == null) {
                return null;
            }
            // currentUrl advances only on success, so once the list is exhausted every further
            // call returns null.
            currentUrl = url;
            return Uri.parse(currentUrl);
        }

        @Override
        public void invoke() {
            Logs.info(TAG, "Initializing");
            streamUri = resolveUri();
            if (streamUri == null) {
                // INITIALIZATION is not PREPARING, so errorHandler ends the test here; NO_STREAMS
                // is how retrying through the URL list terminates.
                stateMachine.fireWithParameter(errorTrigger, StreamError.NO_STREAMS);
                return;
            }

            if (!playerHost.hasActiveReceiver()) {
                stateMachine.fireWithParameter(errorTrigger, StreamError.CANNOT_SHOW_VIDEO);
                return;
            }

            // DONE moves to STARTED, whose entry action builds the player.
            stateMachine.fire(StreamEvent.DONE);
        }
    };
    private final Runnable attachedRunnable = new Runnable() {
        @Override
        public void run() {
            // A posted run may arrive when no machine exists. VIEW_ATTACHED moves STARTED to
            // PREPARING and is logged as unhandled in other states.
            if (stateMachine != null) {
                stateMachine.fire(StreamEvent.VIEW_ATTACHED);
            }
        }
    };
    private final Runnable detachedRunnable = new Runnable() {
        @Override
        public void run() {
            if (stateMachine == null || playerHost == null) {
                return;
            }

            // Losing the host while running is a failure, and the error is fired before
            // VIEW_DETACHED so that it ends the test. In other states, such as PREPARING, only
            // VIEW_DETACHED fires, and TESTING_STREAM maps it back to STARTED.
            if (stateMachine.isInState(StreamState.RUNNING) && !playerHost.hasActiveReceiver()) {
                stateMachine.fireWithParameter(errorTrigger, StreamError.CANNOT_SHOW_VIDEO);
            }

            stateMachine.fire(StreamEvent.VIEW_DETACHED);
        }
    };
    private final Callback startAction = new Callback() {

        // All data sources share one single-thread executor; open() is wrapped only to log the
        // negotiated protocol.
        private DataSource createDataSource(CronetEngine engine) {
            return new CronetDataSource(engine, cronetExecutor) {
                @Override
                public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
                    long value = super.open(dataSpec);
                    UrlResponseInfo urlResponseInfo = getCurrentUrlResponseInfo();
                    String protocol = urlResponseInfo.getNegotiatedProtocol();
                    Logs.info(TAG, "Negotiated protocol: " + protocol);
                    return value;
                }
            };
        }

        @Override
        public void invoke() {
            Logs.info(TAG, "Starting");

            // Each entry into STARTED gets a new view and player, and teardownAction releases them
            // on exit.
            playerView = new PlayerView(context);
            playerView.setUseController(false);


            // The Cronet engine and its executor are built once and reused by later URL attempts
            // within this object.
            if (cronetEngine == null) {
                cronetEngine = new CronetEngine.Builder(StreamingTest.this.context).
                        enableQuic(true).
                        build();
                cronetExecutor = Executors.newSingleThreadExecutor();
            }

            DataSource.Factory dataSourceFactory = () ->
                    createDataSource(cronetEngine);

            DefaultMediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory);

            player = new SimpleExoPlayer.Builder(StreamingTest.this.context).
                    setMediaSourceFactory(mediaSourceFactory).
                    build();
            playerView.setPlayer(player);
            // Attaching the view to a window is the only route from STARTED to PREPARING.
            playerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Posting defers the event until the current transition, including
                    // startAction's own dispatchTouch call, has returned.
                    handler.post(attachedRunnable);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.post(detachedRunnable);
                }
            });
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // Fires PLAYING whether isPlaying became true or false; the poller and the
                    // state decide what it means.
                    stateMachine.fire(StreamEvent.PLAYING);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    switch (state) {
                        // READY mutes the player and falls through to the ENDED case, so both fire
                        // DONE: PREPARING then moves to INITIAL_BUFFERING, and PLAYING moves to
                        // FINISHED.
                        case Player.STATE_READY:
                            player.setVolume(0);
                        case Player.STATE_ENDED:
                            stateMachine.fire(StreamEvent.DONE);
                            break;
                        case Player.STATE_BUFFERING:
                            stateMachine.fire(StreamEvent.BUFFERING);
                            break;
                    }
                }

                @Override
                public void onPlayerErrorChanged(PlaybackException playbackException) {
                    // Every player error becomes OTHER. While preparing, errorHandler sends it
                    // back to INITIALIZATION to try the next URL; in any other state it goes to
                    // FINISHED.
                    stateMachine.fireWithParameter(errorTrigger, StreamError.OTHER);
                }
            });
            // The poller is created here but is only scheduled once playAction runs.
            createPositionPoller();
            playerHost.dispatchTouch(playerView);
        }
    };
    private final Callback teardownAction = new Callback() {

        @Override
        public void invoke() {
            // Guarding on playerView makes a second exit harmless; nulling it also stops
            // schedulePoll from posting the poller again.
            if (playerView == null) {
                return;
            }
            playerHost.forwardView(playerView);
            player.release();

            playerView = null;
        }
    };
    private final Callback stallTimerStartAction = new Callback() {
        @Override
        public void invoke() {
            // A stall is declared only after 500 ms without movement. Those 500 ms are added to
            // stallTime when the timer fires, and DONE_STALE_TIMER moves STALE to PLAY_BUFFERING,
            // whose entry counts the stall.
            handler.postDelayed(staleTimerRunnable, 500);
        }
    };
    private final Callback stallTimerStopAction = new Callback() {
        @Override
        public void invoke() {
            handler.removeCallbacks(staleTimerRunnable);
        }
    };
    private final Runnable staleTimerRunnable = new Runnable() {
        @Override
        public void run() {
            stallTime += 500L;
            stateMachine.fire(StreamEvent.DONE_STALE_TIMER);
        }
    };
    private final Callback testStartAction = new Callback() {
        @Override
        public void invoke() {
            Logs.info(TAG, "Testing start");
            // Runs on every entry into TESTING_STREAM, so a retry after a detach starts all
            // measurements again from zero.
            startTime = System.currentTimeMillis();
            startBytes = currentBytes();

            lastPlayTime = 0;
            lastBytes = 0;

            firstPlayTime = 0;
            firstBytes = 0;

            stallCount = 0;
            currentPosition = 0;
            duration = 0;
            stallTime = 0;
            passed = true;
        }
    };
    private final Callback testEndAction = new Callback() {
        @Override
        public void invoke() {
            lastPlayTime = System.currentTimeMillis();
            lastBytes = currentBytes();
            // If initial buffering never ended, the first-playback marks fall back to the end
            // marks, which makes the initial-buffer bytes equal the total.
            if (firstBytes == 0) {
                firstBytes = lastBytes;
            }
            if (firstPlayTime == 0) {
                firstPlayTime = lastPlayTime;
            }
        }
    };
    private final Callback prepareAction = new Callback() {
        @Override
        public void invoke() {
            Logs.info(TAG, "Preparing start of " + streamUri);
            prepareStartTime = System.currentTimeMillis();

            // The clip plays from 1 s to 21 s of the stream, and live playback speed is pinned to
            // 1x in both directions.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(streamUri)
                    .setLiveMaxPlaybackSpeed(1f)
                    .setLiveMinPlaybackSpeed(1f)
                    .setClipEndPositionMs(21_000L)
                    .setClipStartPositionMs(1_000L)
                    .build();

            player.setMediaItem(mediaItem);
            player.prepare();

            // If the player has not reached READY in time, PREPARING_TIMEOUT ends the test,
            // whereas other errors while preparing retry the next URL.
            handler.postDelayed(prepareTimeoutRunnable, prepareTimeoutMs);

        }
    };
    private final Callback prepareEndAction = new Callback() {
        @Override
        public void invoke() {
            long prepareTime = System.currentTimeMillis() - prepareStartTime;

            // Preparation counts as stall time; clamping keeps a clock step backwards from
            // lowering the total.
            stallTime += clampNonNegative(prepareTime);
            handler.removeCallbacks(prepareTimeoutRunnable);
        }
    };
    private final Runnable prepareTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stateMachine.fireWithParameter(errorTrigger, StreamError.PREPARING_TIMEOUT);
        }
    };
    private final Callback bufferingStartAction = new Callback() {
        @Override
        public void invoke() {
            bufferingStartTime = System.currentTimeMillis();
            // Buffering and preparation share one budget: with a 20000 ms timeout and 3000 ms
            // already stalled, this buffering phase may last 17000 ms.
            handler.postDelayed(bufferingTimeoutRunnable, bufferTimeoutMs - stallTime);
        }
    };
    private final Callback bufferingEndAction = new Callback() {
        @Override
        public void invoke() {
            long bufferingTime = System.currentTimeMillis() - bufferingStartTime;
            stallTime += clampNonNegative(bufferingTime);
            handler.removeCallbacks(bufferingTimeoutRunnable);
        }
    };
    private final Runnable bufferingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // RUNNING is not PREPARING, so this timeout always ends the test as failed.
            stateMachine.fireWithParameter(errorTrigger, StreamError.BUFFERING_TIMEOUT);
        }
    };
    private final Callback initialBufferingEndAction = new Callback() {
        @Override
        public void invoke() {
            // Leaving INITIAL_BUFFERING marks when real playback began, which is the base for the
            // initial-buffer byte count.
            firstBytes = currentBytes();
            firstPlayTime = System.currentTimeMillis();
        }
    };
    private final Callback stallCountAction = new Callback() {
        @Override
        public void invoke() {
            stallCount++;
        }
    };
    private final Callback playAction = new Callback() {
        @Override
        public void invoke() {
            // Duration is read when RUNNING is entered, after preparation, and
            // getEffectiveDuration caps it.
            duration = player.getDuration();
            schedulePoll();
            player.play();
        }
    };
    private final Callback stopAction = new Callback() {
        @Override
        public void invoke() {
            if (player == null) {
                return;
            }

            if (player.isPlaying()) {
                player.stop();
            }
        }
    };
    private final Callback finishAction = new Callback() {
        @Override
        public void invoke() {
            // Releases the thread blocked in execute; every path to FINISHED, whether success or
            // error, passes here.
            readyLatch.countDown();
        }
    };
    private TrafficSource trafficCounter;
    StateMachine<StreamState, StreamEvent> stateMachine;
    private List<String> urls;
    private Uri streamUri;
    /**
     * The volatile fields are written on the main thread and read by the thread that called
     * execute once it returns.
     */
    private volatile boolean passed;
    private int stallCount;
    private long currentPosition;
    private long duration;
    /**
     * Playback position in ms at which the poller stops the test; it also caps
     * getEffectiveDuration.
     */
    private long timeLimit;
    private long prepareTimeoutMs = 20000L;
    private long prepareStartTime;
    private long bufferTimeoutMs = 20000L;
    private long bufferingStartTime;
    private PlayerView playerView;
    private ExoPlayer player;
    private CronetEngine cronetEngine;
    private Executor cronetExecutor;
    private volatile long startTime;
    private volatile long lastPlayTime;
    private volatile long firstPlayTime;
    private volatile long startBytes;
    private volatile long lastBytes;
    private volatile long firstBytes;

    /**
     * Milliseconds spent preparing, buffering and in confirmed stalls; bufferingStartAction
     * subtracts it from bufferTimeoutMs.
     */
    private volatile long stallTime;
    private Runnable positionPoller;
    private CountDownLatch readyLatch;
    private Handler handler;
    private String currentUrl;
    private volatile StreamError error;
    /**
     * Keeps time and byte differences from going negative when an end mark was never set:
     * lastPlayTime 0 minus a real startTime gives 0.
     */
    private long clampNonNegative(long value) {
        if (value < 0) {
            return 0;
        } else {
            return value;
        }
    }

    @Inject
    public StreamingTest(Context context, ViewEventRouter playerHost,
                         @Named("MAIN") Scheduler scheduler) {
        this.playerHost = playerHost;
        this.context = context;
        this.scheduler = scheduler;
    }

    private int playedPercent(long duration) {
        if (duration == 0) {
            return 0;
        }
        // 15000 ms played of 20000 gives 75.
        return (int) (currentPosition * 100 / duration);
    }

    private StateMachine<StreamState, StreamEvent> buildStateMachine() {
        StateMachineBuilder<StreamState, StreamEvent> builder = new
                StateMachineBuilder<>();

        // Nesting: TESTING_STREAM lies in STARTED, PREPARING and RUNNING in TESTING_STREAM,
        // PLAYING and BUFFERING in RUNNING, STALE in PLAYING, and INITIAL_BUFFERING and
        // PLAY_BUFFERING in BUFFERING. The poller's isInState(RUNNING) check relies on this
        // covering every state nested under RUNNING.
        builder.configure(StreamState.NEW).
                permit(StreamEvent.INIT, StreamState.INITIALIZATION);

        builder.configure(StreamState.INITIALIZATION).
                onEntry(initAction).
                permit(StreamEvent.DONE, StreamState.STARTED).
                permitDynamic(errorTrigger, errorHandler);

        // The error trigger is declared only on INITIALIZATION and STARTED, and errorHandler's
        // check for PREPARING relies on it also serving the states nested under STARTED.
        builder.configure(StreamState.STARTED).
                onEntry(startAction).
                onExit(teardownAction).
                permit(StreamEvent.VIEW_ATTACHED, StreamState.PREPARING).
                permitDynamic(errorTrigger, errorHandler);

        builder.configure(StreamState.TESTING_STREAM).
                substateOf(StreamState.STARTED).
                onEntry(testStartAction).
                onExit(testEndAction).
                permit(StreamEvent.VIEW_DETACHED, StreamState.STARTED);


        builder.configure(StreamState.PREPARING).
                substateOf(StreamState.TESTING_STREAM).

                onEntry(prepareAction).
                onExit(prepareEndAction).
                permit(StreamEvent.DONE, StreamState.INITIAL_BUFFERING);

        builder.configure(StreamState.RUNNING).
                substateOf(StreamState.TESTING_STREAM).

                onEntry(playAction).
                onExit(stopAction).
                permit(StreamEvent.STOP, StreamState.FINISHED);

        builder.configure(StreamState.PLAYING).
                substateOf(StreamState.RUNNING).
                permit(StreamEvent.BUFFERING, StreamState.PLAY_BUFFERING).
                permit(StreamEvent.STALING, StreamState.STALE).
                permit(StreamEvent.DONE, StreamState.FINISHED);

        builder.configure(StreamState.BUFFERING).
                substateOf(StreamState.RUNNING).
                onEntry(bufferingStartAction).
                onExit(bufferingEndAction).
                permit(StreamEvent.PLAYING, StreamState.PLAYING);

        builder.configure(StreamState.INITIAL_BUFFERING).
                substateOf(StreamState.BUFFERING).
                onExit(initialBufferingEndAction);

        builder.configure(StreamState.PLAY_BUFFERING).
                substateOf(StreamState.BUFFERING).
                onEntry(stallCountAction);

        builder.configure(StreamState.STALE).
                substateOf(StreamState.PLAYING).
                onEntry(stallTimerStartAction).
                onExit(stallTimerStopAction).
                permit(StreamEvent.DONE_STALE_TIMER, StreamState.PLAY_BUFFERING).
                permit(StreamEvent.BUFFERING, StreamState.PLAY_BUFFERING).
                permit(StreamEvent.PLAYING, StreamState.PLAYING);

        // FINISHED has no outgoing transitions, so later events only reach the unhandled-trigger
        // log.
        builder.configure(StreamState.FINISHED).
                onEntry(finishAction);

        StateMachine<StreamState, StreamEvent> stateMachine =
                new StateMachine<>(StreamState.NEW, builder);

        stateMachine.setUnhandledTriggerListener(new ErrorListener<StreamState, StreamEvent>() {
            @Override
            public void onUnhandledTrigger(StreamState state, StreamEvent triger) {
                Logs.debug(TAG, "State " + state + " does not support trigger " + triger);
            }
        });

        stateMachine.setLogListener(new LogListener() {
            @Override
            public void log(String level, String message) {
                Logs.info(TAG, message);
            }
        });

        return stateMachine;
    }

    private void createPositionPoller() {
        positionPoller = new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling itself once the machine leaves RUNNING and the states nested
                // under it.
                if (!stateMachine.isInState(StreamState.RUNNING)) {
                    return;
                }
                long oldPosition = currentPosition;
                currentPosition = player.getCurrentPosition();

                // Passing timeLimit fires STOP, and RUNNING's exit action stops the player.
                if (currentPosition > timeLimit) {
                    stateMachine.fire(StreamEvent.STOP);
                    return;
                }

                switch (stateMachine.getState()) {
                    case STALE:
                    case INITIAL_BUFFERING:
                    case PLAY_BUFFERING:
                    case BUFFERING:
                        // In the waiting states any position change means playback resumed; in
                        // PLAYING, a position unchanged across one 100 ms poll starts the STALE
                        // timer.
                        if (oldPosition != currentPosition) {
                            stateMachine.fire(StreamEvent.PLAYING);
                        }
                        break;
                    case PLAYING:
                        if (oldPosition == currentPosition) {
                            stateMachine.fire(StreamEvent.STALING);
                        }
                        break;
                    default:
                        break;
                }
                schedulePoll();
            }
        };
    }

    private void schedulePoll() {
        if (playerView == null) {
            return;
        }

        playerView.postDelayed(positionPoller, 100);
    }

    private long currentBytes() {
        // Outside a binder call, getCallingUid returns this process's own uid, so the count covers
        // traffic received by this app.
        return trafficCounter.getUidRxBytes(Binder.getCallingUid());
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public void setTrafficCounter(TrafficSource trafficCounter) {
        this.trafficCounter = trafficCounter;
    }

    public long getEffectiveDuration() {
        // Falls back to timeLimit when the player reported no positive duration or one longer than
        // the limit.
        if (duration <= 0 || duration > timeLimit) {
            return timeLimit;
        } else {
            return duration;
        }
    }

    public void setPrepareTimeout(long timeoutMs) {
        this.prepareTimeoutMs = timeoutMs;
    }

    public long getElapsedMs() {
        return clampNonNegative(lastPlayTime - startTime);
    }

    public void setBufferTimeout(long bufferTimeoutMs) {
        this.bufferTimeoutMs = bufferTimeoutMs;
    }

    @Override
    public boolean isReady() {
        // Ready only once URLs, a traffic source and a positive time limit have been set.
        return urls != null &&
                trafficCounter != null &&
                timeLimit > 0;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isSuccessful() {
        return passed;
    }

    /**
     * Bytes received between entering and leaving TESTING_STREAM; 0 if the exit was never
     * recorded.
     */
    public long getTestBytes() {
        return clampNonNegative(lastBytes - startBytes);
    }

    @Override
    public String getErrorMessage() {
        return error == null ? null : error.toString();
    }

    @Override
    public void done() {

    }

    @Override
    public void execute() {
        Logs.info(TAG, "Starting streaming test");
        // The whole machine runs on the main looper; called from the main thread, the await below
        // would block the posted start and never return.
        handler = new Handler(Looper.getMainLooper());

        passed = false;
        readyLatch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateMachine = buildStateMachine();
                // Resets URL selection, so each execute starts from the first URL.
                currentUrl = null;
                stateMachine.fire(StreamEvent.INIT);
            }
        });

        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            // Interruption returns early while the machine may still be running on the main
            // thread.
            Logs.info(TAG, "Waiting interrupted");
        }

    }

    public long getStallTime() {
        return stallTime;
    }

    /**
     * Bytes received before playback first started, that is, during preparation and initial
     * buffering.
     */
    public long getInitialBufferBytes() {
        return clampNonNegative(firstBytes - startBytes);
    }

    @Override
    public int getProgress() {
        if (stateMachine == null) {
            return 0;
        }

        // While running, progress is the played share of the effective duration; FINISHED reports
        // 100 whether the test passed or failed.
        if (stateMachine.isInState(StreamState.RUNNING)) {
            return playedPercent(getEffectiveDuration());
        }

        if (stateMachine.isInState(StreamState.FINISHED)) {
            return 100;
        }

        return 0;
    }

    public int getThroughput() {
        // bytes per second

        long t = getElapsedMs();
        if (t == 0) {
            return 0;
        }

        // Bytes per second: 5_000_000 bytes over 10_000 ms gives 500_000.
        double m = 1000.0 / t;
        long downloadedBytes = getTestBytes();
        return (int) (downloadedBytes * m);
    }

    public int getStallCount() {
        return stallCount;
    }

    public enum StreamState {
        NEW,
        INITIALIZATION,
        STARTED,
        TESTING_STREAM,
        PREPARING,
        RUNNING,
        PLAYING,
        BUFFERING,
        INITIAL_BUFFERING,
        PLAY_BUFFERING,
        STALE,
        FINISHED
    }

    private enum StreamEvent {
        INIT,
        PREPARE,
        DONE,
        STOP,
        BUFFERING,
        PLAYING,
        STALING,
        DONE_STALE_TIMER,
        ERROR,
        VIEW_ATTACHED,
        VIEW_DETACHED
    }

    /**
     * The constant name is the text that getErrorMessage returns.
     */
    public enum StreamError {
        NO_STREAMS,
        CANNOT_SHOW_VIDEO,
        BUFFERING_TIMEOUT,
        PREPARING_TIMEOUT,
        OTHER
    }
}
