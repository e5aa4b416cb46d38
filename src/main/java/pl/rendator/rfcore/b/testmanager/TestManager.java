/*
 * Runs measurement tests one at a time through a chain of listeners and records the network
 * context around each run. runTest refuses to start while the chain is not idle. Once a test
 * starts, the innermost callback fills it with location, signal, cell and registry data at start
 * and at finish, saves network tests through the session manager, and sends local broadcasts for
 * user-initiated tests. Every event is also published to progressData, and results maps each event
 * to its test. canStart turns false while a test works and back to true on DONE or CANCEL, driven
 * by TestListener.
 */
package pl.rendator.rfcore.b.testmanager;

import android.content.Intent;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.Transformations;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.value.ValueSource.ValueException;
import pl.rendator.rfcore.storage2.MeasurementExporter;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.location.LocationSnapshot;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.PinnableParseObject;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.CancellableListener;
import pl.rendator.rfcore.parse.check.ForwardingTestListener;
import pl.rendator.rfcore.parse.check.TestState;
import pl.rendator.rfcore.parse.check.WarmUpListener;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.ServiceState2;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalStrengthSnapshot;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType2;
import pl.rendator.rfcore.storage.GroupedLiveData;
import pl.rendator.rfcore.storage.MainThreadPoster;
import pl.rendator.rfcore.task.Task2;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.TaskListener;
import pl.rendator.rfcore.tests.TestSequence;

@Singleton
public class TestManager {
    static final String TAG = TestManager.class.getSimpleName();

    /**
     * Starts as true and is written by TestListener.setWorking; it is package-private so that
     * TestListener can post to it.
     */
    final MutableLiveData<Boolean> canStart;

    /**
     * Outermost listener of the chain built by createTestQueue; every start and cancel made
     * through the manager goes through it.
     */
    private final TaskListener<BaseParseTest<? extends ControllableTask>> testQueue;
    private final LocalBroadcastManager broadcastManager;
    private final MainThreadPoster dispatcher;

    private final MutableLiveData<Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>>> progressData;
    private final SignalStore signalStore;
    private final CellSignalReporter signalProvider;
    private final LocationProvider locationProvider;
    private final MeasurementExporter zipExporter;
    private final ParseSessionManager scheduler;
    private final RemoteConfig database;
    private final LiveData<BaseParseTest<? extends ControllableTask>> results;
    /**
     * Wall-clock time of the last progress broadcast, shared by all tests, used to throttle
     * sendProgress to one broadcast per second.
     */
    private long lastProgressTime;

    @Inject
    public TestManager(
            RemoteConfig database,
            LocalBroadcastManager broadcastManager,
            LocationProvider locationProvider,
            MainThreadPoster dispatcher,
            CellSignalReporter signalProvider,
            MeasurementExporter zipExporter,
            ParseSessionManager scheduler,
            SignalStore signalStore
    ) {
        this.database = database;
        this.locationProvider = locationProvider;
        this.broadcastManager = broadcastManager;
        this.dispatcher = dispatcher;
        this.signalProvider = signalProvider;
        this.zipExporter = zipExporter;
        this.scheduler = scheduler;
        this.signalStore = signalStore;

        // The queue is built before canStart and progressData are assigned; its callbacks read
        // those fields only when events arrive, after construction has finished.
        testQueue = createTestQueue();
        // Subclassed only to log every read and write; values sent with postValue reach setValue
        // on the main thread and are logged there too.
        canStart = new MutableLiveData<Boolean>(true) {
            Boolean readValue() {
                Boolean res = super.getValue();
                Logs.info(TAG, "get canStart = " + res);
                return res;
            }

            void writeValue(Boolean value) {
                Logs.info(TAG, "set canStart = " + value);
                super.setValue(value);
            }

            @Override
            public Boolean getValue() {
                return readValue();
            }

            @Override
            public void setValue(Boolean value) {
                writeValue(value);
            }
        };
        progressData = new MutableLiveData<>();
        // Emits the test of each event pair, so observers of getResults see the same test object
        // again on every state change.
        results = Transformations.map(progressData, TestManager::getTest);

        GroupedLiveData group = SignalStore.collectValuesArray(
                signalStore.connectionExtraInfo,
                signalStore.servingCellInfo,
                signalStore.user
        );
        // Only logs when any of the three grouped values changes; observing with the process
        // lifecycle ties delivery to the app process being started.
        dispatcher.observe(group, ProcessLifecycleOwner.get(), TestManager::logSignals);
    }

    private static BaseParseTest getTest(Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>> event) {
        return event.second;
    }

    /**
     * Only DONE reaches Callback.onDone; a cancelled test, or any other state, never calls it.
     */
    private static void notifyDone(Callback callback, Task2.TaskState event, BaseParseTest test) {
        if (event == Task2.TaskState.DONE) {
            callback.onDone();
        }
    }

    private static void logSignals(GroupedLiveData.Group group) {
        Logs.info(TAG, "TestManager signals updated");
    }

    /**
     * Builds the innermost queue over a TestSequence with its own cancel and start, then wraps it
     * in CancellableListener, WarmUpListener and TestListener; the returned object is the outer
     * TestListener.
     */
    private TaskListener<BaseParseTest<? extends ControllableTask>> createTestQueue() {
        ForwardingTestListener queue = new ForwardingTestListener(new TestSequence<BaseParseTest<? extends ControllableTask>>()) {
            @Override
            public void cancel() {
                // Cancels only when a test is running and the sequence's current input is
                // non-null, and does so by cancelling that test itself.
                if (!isRunning()) return;
                BaseParseTest<? extends ControllableTask> task = (BaseParseTest<? extends ControllableTask>) getInput();
                if (task == null) return;
                task.cancel();
            }

            @Override
            public <W extends BaseParseTest<? extends ControllableTask>> boolean start(W item, Task2.Callback<W> callback) {
                // Each start wraps the callback that arrives here, so the manager's handlers run
                // first for every event of the run.
                return super.start(item, new Task2.Callback<W>() {
                    @Override
                    public void done(Task2.TaskState event, W test) {
                        switch (event) {
                            case STARTED:
                                onStarted(test);
                                break;
                            case PROGRESS:
                                onProgress(test);
                                break;
                            case FINISHED:
                                onFinished(test);
                                break;
                            case DONE:
                                onDone(test);
                                break;
                            default:
                                break;
                        }
                        // The pair is published after the handler, so observers see the fields the
                        // handler has just set.
                        final Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>> pair = new Pair<>(event, test);

                        // Progress events go through postValue, which can merge several quick
                        // events into the latest one; other states are set through the dispatcher.
                        if (event == Task2.TaskState.PROGRESS) progressData.postValue(pair);
                        else dispatcher.setValue(progressData, pair);

                        // The callback received from the chain runs last, after the test has been
                        // enriched and published.
                        if (callback != null) {
                            callback.done(event, test);
                        }
                    }

                    public void onStarted(W test) {
                        Logs.info(TAG, "start to execute test: " + test.getClassName());
                        // Pauses ParseUtils for the duration of the run; onDone unpauses it.
                        ParseUtils.setPaused(true);

                        // A missing location leaves all start position fields unset; the int cast
                        // truncates accuracy, so 12.8 becomes 12.
                        final LocationSnapshot location = locationProvider.getLastLocation();
                        test.setStartTime(new Date());
                        if (location != null) {
                            test.setStartPosLongitude(location.getLongitude());
                            test.setStartPosLatitude(location.getLatitude());
                            test.setStartPosAccuracy((int) location.getAccuracy());
                            test.setStartPosTime(new Date(location.getTime()));
                            test.setStartPosIsFromMock(location.isMock());
                            test.setStartPosMockEnabled(!location.isTrusted());
                        }

                        final SignalReport signal = signalProvider.getUploader();
                        final SignalState state = signal == null ? null : signal.getNetwork();
                        CellStrategy cell = null;

                        // Requires locationState, connectionExtraInfo and servingCellInfo to hold
                        // values, because their outer getValue results are dereferenced without
                        // null checks.
                        NetworkType2 networkType = signalStore.locationState.getValue().getValue();
                        // UNKNOWN and a null operator are what addNetworkInfo receives when no
                        // network state is available.
                        ConnectionType2 connectionType = ConnectionType2.UNKNOWN;
                        String networkOperator = null;

                        if (state != null) {
                            connectionType = state.getConnectionType().getValue();
                            networkOperator = state.getNetworkOperator().getRawValue();
                            test.setStartConnectionType(connectionType);
                            test.setStartConnectionState(state.getConnectionState().getValue().getCode());
                            test.setStartServiceState(state.getServiceState().getValue().code);
                            test.setStartNetworkOperator(networkOperator);
                            test.setStartNetworkOperatorName(state.getNetworkOperator().getValue());
                            test.setStartIsRoaming(state.isRoaming().getValue());
                            test.setStartSsid(state.getSsid().getValue());
                        }

                        // Start signal strength is recorded whenever the report exists, even if it
                        // has no network state.
                        final SignalStrengthSnapshot strength = signal == null ? null : signal.getSignal();
                        if (strength != null) {
                            test.setStartGsmSignalStrength(strength.getGsmStrength().getValue());
                            test.setStartLteSignalStrength(strength.getLteStrength().getValue());
                            test.setStartLteRsrp(strength.getLteRsrp().getValue());
                            test.setStartDbm(strength.getStrength().getValue());
                        }

                        test.setStartNetworkType(networkType);
                        test.setStartApn(signalStore.connectionExtraInfo.getValue().getValue());

                        cell = signalStore.servingCellInfo.getValue().getValue();
                        if (cell != null) {
                            test.setStartCid(cell.getTimeOffset());
                            test.setStartLac(cell.getCellId());
                        }

                        // Merges type, connection, operator and serving cell into any existing
                        // start info JSON rather than replacing it.
                        test.setStartInfo(addNetworkInfo(test.getStartInfo(),
                                cell, networkType, connectionType, networkOperator));

                        // Stores the check registry as it is at start; onFinished later adds the
                        // test itself to the registry.
                        test.setLast(database.getState().getCheckRegistry());

                        test.setState(TestState.STARTED);

                        broadcast(test, "pl.rendator.sdk.test.START");

                        // Network tests are saved right away with a 3000 ms timeout, and the save
                        // request is handed to scheduler.waitFor before the start handler returns.
                        if (test.getType().usesNetwork) {
                            final int timeout = 3000;
                            scheduler.waitFor(scheduler.saveObject((PinnableParseObject) test, timeout));
                        }
                    }

                    // Progress is read from the test itself; sendProgress decides whether a
                    // broadcast goes out.
                    public void onProgress(W test) {
                        sendProgress(test, test.getProgress());
                    }

                    public void onFinished(W test) {
                        Logs.info(TAG, "finished execution test: " + test.getClassName());

                        final LocationSnapshot location = locationProvider.getLastLocation();
                        test.setEndTime(new Date());
                        if (location != null) {
                            test.setEndPosLongitude(location.getLongitude());
                            test.setEndPosLatitude(location.getLatitude());
                            test.setEndPosAccuracy((int) location.getAccuracy());
                            test.setEndPosTime(new Date(location.getTime()));
                            test.setEndPosIsFromMock(location.isMock());
                            test.setEndPosMockEnabled(!location.isTrusted());
                        }

                        final SignalReport signal = signalProvider.getUploader();
                        final SignalState state = signal == null ? null : signal.getNetwork();
                        CellStrategy cell = null;

                        NetworkType2 networkType = signalStore.locationState.getValue().getValue();
                        ConnectionType2 connectionType = ConnectionType2.UNKNOWN;
                        String networkOperator = null;

                        // Unlike the start snapshot, end signal strength is recorded only when a
                        // network state exists.
                        if (state != null) {
                            connectionType = state.getConnectionType().getValue();
                            networkOperator = state.getNetworkOperator().getRawValue();
                            test.setEndConnectionType(connectionType);
                            test.setEndConnectionState(state.getConnectionState().getValue().getCode());
                            test.setEndNetworkOperator(networkOperator);
                            test.setEndIsRoaming(state.isRoaming().getValue());
                            test.setEndApn(signalStore.connectionExtraInfo.getValue().getValue());

                            final SignalStrengthSnapshot strength = signal.getSignal();
                            if (strength != null) {
                                test.setEndGsmSignalStrength(strength.getGsmStrength().getValue());
                                test.setEndLteSignalStrength(strength.getLteStrength().getValue());
                                test.setEndLteRsrp(strength.getLteRsrp().getValue());
                                test.setEndDbm(strength.getStrength().getValue());
                            }
                        }

                        test.setEndNetworkType(networkType);
                        // APN and network type are written for every test, whether or not a
                        // network state exists.
                        test.setEndApn(signalStore.connectionExtraInfo.getValue().getValue());

                        cell = signalStore.servingCellInfo.getValue().getValue();
                        if (cell != null) {
                            test.setEndCid(cell.getTimeOffset());
                            test.setEndLac(cell.getCellId());
                        }

                        test.setEndInfo(addNetworkInfo(test.getEndInfo(),
                                cell, networkType, connectionType, networkOperator));

                        test.setState(TestState.FINISHED);

                        // The zip covers measurements between the test's start and end times; an
                        // export failure is only logged, and the test is still completed and
                        // saved.
                        if (test.getType().usesNetwork) {
                            try {
                                MeasurementExporter.ExportResult result =
                                        zipExporter.exportMeasurements(test.getStartTime(), test.getEndTime());
                                if (result != null) {
                                    test.setData(new ParseUtils.FileAttachment(result.file, "signal.zip"));
                                    test.setDataVersion(result.version);
                                    test.setDataCount(result.count);
                                }
                            }
                            catch (Exception ex) {
                                Logs.error(TAG, "Error preparing zip", ex);
                            }
                        }
                        try {
                            // Adds the finished test to the registry; a ValueException is logged
                            // and does not stop the end broadcast or the save.
                            test.add(database.getState().getCheckRegistry());
                        }
                        catch (ValueException ex) {
                            Logs.error(TAG, "Couldn't add test: " + Logs.messageOf(ex));
                        }

                        broadcast(test, "pl.rendator.sdk.test.END");

                        // Save time is measured so that the post wait counts from the end of the
                        // save: with getPostWait 5000 and a 1200 ms save, the thread sleeps 3800
                        // ms.
                        final long saveStart = System.currentTimeMillis();

                        if (test.getType().usesNetwork) {
                            scheduler.waitFor(scheduler.saveObject((PinnableParseObject) test, 3000));
                        }

                        final int saveTime = (int) (System.currentTimeMillis() - saveStart);

                        final int postWait = clampWait(test.getPostWait() - saveTime);
                        if (postWait > 0) {
                            try {
                                Logs.info(TAG, "Post wait " + postWait);
                                // Blocks the thread delivering FINISHED for the whole wait; an
                                // interrupt ends the wait early and is only logged.
                                Thread.sleep(postWait);
                            }
                            catch (InterruptedException ex) {
                                Logs.debug(TAG, "Post wait interrupted");
                            }
                        }
                    }

                    // Maps non-positive waits to -1 so the caller skips sleeping, and caps waits
                    // at 60000 ms: 90000 becomes 60000, and -500 becomes -1.
                    private int clampWait(int time) {
                        if (time <= 0) return -1;
                        if (time > 60 * 1000) return 60 * 1000;
                        return time;
                    }

                    // Mutates and returns the given object, or a new one when it is null; null
                    // arguments are skipped, and each put is guarded on its own, so one failure
                    // does not stop the other keys.
                    private JSONObject addNetworkInfo(JSONObject json, CellStrategy cell,
                                                      NetworkType2 type, ConnectionType2 connection,
                                                      String networkOperator
                    ) {
                        if (json == null) json = new JSONObject();

                        if (type != null) {
                            try {
                                json.put("networkType", type.name());
                            }
                            catch (JSONException ignored) {
                            }
                        }
                        if (connection != null) {
                            try {
                                json.put("connectionType", connection.name());
                            }
                            catch (JSONException ignored) {
                            }
                        }
                        if (networkOperator != null) {
                            try {
                                json.put("networkOperator", networkOperator);
                            }
                            catch (JSONException ignored) {
                            }
                        }
                        if (cell != null) {
                            try {
                                json.put("registeredCell", cell.toJson());
                            }
                            catch (JSONException ignored) {
                            }
                        }

                        return json;
                    }

                    // Only user-initiated tests broadcast, at most once per 1000 ms: events at 0,
                    // 400 and 1100 ms send broadcasts at 0 and 1100. Because lastProgressTime is
                    // shared, a new test's first progress within a second of the previous
                    // broadcast is dropped.
                    private void sendProgress(W test, int progress) {
                        if (test != null && test.getOriginator().isUserInitiated()) {
                            final long now = new Date().getTime();
                            if (now - lastProgressTime < 1000) {
                                return;
                            }
                            lastProgressTime = now;

                            Intent intent = new Intent("pl.rendator.sdk.test.PROGRESS");
                            intent.putExtra("progress", progress);
                            broadcastManager.sendBroadcast(intent);
                        }
                    }

                    // Ends the pause set in onStarted and announces that the run is done; CANCEL
                    // does not reach this handler.
                    private void onDone(W test) {
                        ParseUtils.setPaused(false);
                        broadcast(test, "pl.rendator.sdk.tests.DONE");
                    }

                    // Sends nothing for tests that are not user-initiated; otherwise the test type
                    // and originator travel as extras on the given action.
                    private void broadcast(W test, String action) {
                        if (test != null && test.getOriginator().isUserInitiated()) {
                            Intent intent = new Intent(action);
                            intent.putExtra("testType", test.getType());
                            intent.putExtra("testOriginator", test.getOriginator());
                            broadcastManager.sendBroadcast(intent);
                        }
                    }
                });
            }
        };

        // The outer TestListener wraps each caller callback in a CallbackWrapper before passing it
        // down; this is how canStart follows the run.
        queue = new TestListener(this, new WarmUpListener(new CancellableListener(queue)));

        return queue;
    }

    public LiveData<BaseParseTest<? extends ControllableTask>> getResults() {
        return results;
    }

    /**
     * Starts without a callback; returns false if the queue is busy or the item is null.
     */
    public boolean start(BaseParseTest<? extends ControllableTask> item) {
        return runTest(item, null);
    }

    /**
     * Adapts the simple Callback so that it hears only about DONE.
     */
    public boolean startWithCallback(BaseParseTest<? extends ControllableTask> item, final Callback callback) {
        return runTest(item, ((state, task) -> notifyDone(callback, state, task)));
    }

    public boolean runTest(BaseParseTest<? extends ControllableTask> item, Task2.Callback<BaseParseTest<? extends ControllableTask>> callback) {
        // Returns false without queueing while a test is in the chain; otherwise the result comes
        // from the chain's own start.
        if (!testQueue.isIdle()) {
            return false;
        }
        if (item == null) {
            return false;
        }

        return testQueue.start(item, callback);
    }

    /**
     * Pairs of test state and test. Progress events are posted,
     * other events are set through the dispatcher.
     */
    public MutableLiveData<Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>>> getProgressData() {
        return progressData;
    }

    public LiveData<Boolean> getCanStart() {
        return canStart;
    }

    /**
     * Does nothing unless the chain reports a running test; the inner cancel then cancels that
     * test.
     */
    public void cancel() {
        if (!testQueue.isRunning()) {
            return;
        }

        testQueue.cancel();
    }

    /**
     * Exposes the outermost chain; starting a test through it directly skips runTest's idle and
     * null checks.
     */
    public TaskListener<BaseParseTest<? extends ControllableTask>> getTestQueue() {
        return testQueue;
    }

    public interface Callback {
        void onDone();
    }
}
