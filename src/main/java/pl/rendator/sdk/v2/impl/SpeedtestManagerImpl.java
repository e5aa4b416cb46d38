/*
 * Exposes the speed-test SDK's manager by handing test runs, scripts and indoor measurements to
 * injected collaborators and turning their raw test objects into SDK-facing values. Test state
 * from the state source flows through toTestStatus and toTestResult into two mapped LiveData
 * streams. A mediator combines the running flag and a connection signal into one shared set of
 * blocking reasons. History is fetched asynchronously from a cloud function and posted into its
 * own LiveData, and a DONE event starts that fetch again. Attachments and tags are saved through
 * Parse and returned as Bolts tasks whose failures become SAVE_FAILED.
 */
package pl.rendator.sdk.v2.impl;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

import pl.rendator.AppSettings;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.value.ValueSource.ValueException;
import pl.rendator.rfcore.cloud.ParseUtils.FileAttachment;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.check.BaseMultiTest;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.BestTarget;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.WarmUp;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.result.GradedValue;
import pl.rendator.rfcore.result.LatestTestViewModel;
import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.rfcore.result.RatingInput;
import pl.rendator.rfcore.result.ScoreCalculator;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.state.TestStateSource;
import pl.rendator.rfcore.state.TransformedTestStateSource;
import pl.rendator.rfcore.storage.LiveDataTransforms;
import pl.rendator.rfcore.task.Task2;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v1.factory.SpeedtestManager;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.indoor.AttachmentAdapter;
import pl.rendator.sdk.v2.indoor.IndoorManager;
import pl.rendator.sdk.v2.script.ScriptRepository;

/**
 * One instance is shared under the injection graph's singleton scope, so every caller sees the
 * same blocking-reason set and history LiveData.
 */
@Singleton
public class SpeedtestManagerImpl implements ISpeedtestManager {

    private static final String TAG = "e";
    private final ScoreCalculator resultMapper;
    private final LatestTestViewModel resultSource;
    private final IndoorManager mapImageManager;
    private final ScriptRepository scriptManager;
    private final SpeedtestManager speedtestRunner;
    private final LiveData<TestStatus> currentStatus;
    /**
     * Filled only by loadHistory through postValue; it has no value until the first history fetch
     * succeeds.
     */
    private final MutableLiveData<List<TestInfo>> historyLiveData;
    private final ParseSessionManager historyStore;
    private final TestStateSource statusSource;
    private final TestTypeMapper typeResolver;
    private final RemoteConfig attachmentSession;
    private final RatingEvaluator valueFormatter;
    private final AppSettings appConfig;
    private final ParseTemplate attachmentFactory;
    private final SignalStore signalStore;
    private final LiveData<TestResult> currentResult;
    /**
     * Mutable set shared by updateBusyReason and updateConnectionReason. shouldRunLiveData emits
     * this same instance on every change, so an observer that keeps the set also sees later
     * changes to it.
     */
    private final EnumSet<Reason> blockingReasons;
    private final LiveData<EnumSet<Reason>> shouldRunLiveData;
    /**
     * Lookup table for testTypeOf, pairing each TestType with the simple class name of the stored
     * test object; a history object of class Download maps to TestType.DOWNLOAD.
     */
    private final TestTypeEntry[] testTypeEntries = {
            new TestTypeEntry(TestType.LATENCY, "Latency"),
            new TestTypeEntry(TestType.DOWNLOAD, "Download"),
            new TestTypeEntry(TestType.UPLOAD, "Upload"),
            new TestTypeEntry(TestType.COMPOSITE, "Composite"),
            new TestTypeEntry(TestType.STREAMING, "Streaming"),
            new TestTypeEntry(TestType.YOUTUBE, "Youtube"),
            new TestTypeEntry(TestType.VKONTAKTE, "Vkontakte")
    };

    @Inject
    public SpeedtestManagerImpl(AppSettings appConfig,
                                SpeedtestManager speedtestRunner,
                                TransformedTestStateSource testStateSource,
                                ScoreCalculator resultMapper,
                                IndoorManager mapImageManager,
                                ScriptRepository scriptManager,
                                TestTypeMapper typeResolver,
                                RatingEvaluator valueFormatter,
                                ParseSessionManager historyStore,
                                ParseTemplate attachmentFactory,
                                RemoteConfig attachmentSession,
                                LiveDataTransforms liveDataTransforms,
                                SignalStore signalStore) {
        this.appConfig = appConfig;
        this.speedtestRunner = speedtestRunner;
        this.statusSource = testStateSource;
        // Built here from the same state source, so its currentTest follows the same test stream
        // that currentStatus maps.
        this.resultSource = new LatestTestViewModel(testStateSource, liveDataTransforms, valueFormatter);
        this.resultMapper = resultMapper;
        this.mapImageManager = mapImageManager;
        this.scriptManager = scriptManager;
        this.typeResolver = typeResolver;
        this.valueFormatter = valueFormatter;
        this.historyStore = historyStore;
        this.attachmentFactory = attachmentFactory;
        this.attachmentSession = attachmentSession;
        this.historyLiveData = new MutableLiveData<>();
        this.signalStore = signalStore;
        // Order matters: statusSource and resultSource must be assigned before these builders read
        // them, and blockingReasons must be assigned before buildShouldRun registers callbacks
        // that change it.
        this.currentStatus = buildCurrentStatus();
        this.currentResult = buildCurrentResult();
        this.blockingReasons = EnumSet.noneOf(Reason.class);
        this.shouldRunLiveData = buildShouldRun();
    }

    @Override
    public LiveData<Boolean> canRun() {
        // Returns the state source's running flag directly; buildShouldRun uses the same stream to
        // drive the BUSY reason.
        return statusSource.observeRunning();
    }

    @Override
    public Task<IMapImage> createMapImage(String filename, int width, int height) {
        return mapImageManager.addMapImage(filename, width, height);
    }

    @Override
    public LiveData<TestStatus> getCurrent() {
        return currentStatus;
    }

    @Override
    public LiveData<List<TestInfo>> getHistory() {
        // Each call starts a new asynchronous fetch, and the returned LiveData keeps its previous
        // list until loadHistory posts the new one.
        refreshHistory();
        return historyLiveData;
    }

    @Override
    public LiveData getMapImages() {
        return getMapImageLiveData();
    }

    @Override
    public TestQuality getQuality(TestResult result) {
        // Ping goes into the primary slot, download into the secondary and upload into the
        // tertiary. intValue drops the fraction, so an upload of 12.7 is passed as 12. A null
        // result or a null field leaves that slot unset.
        RatingInput.Builder inputBuilder = new RatingInput.Builder();
        if (result != null) {
            if (result.ping != null) {
                inputBuilder.setPrimary(result.ping);
            }
            if (result.upload != null) {
                inputBuilder.setTertiary(result.upload.intValue());
            }
            if (result.download != null) {
                inputBuilder.setSecondary(result.download.intValue());
            }
        }
        RatingInput input = inputBuilder.build();

        TestQualityBuilder qualityBuilder = new TestQualityBuilder();
        // All seven qualities are scored from the one input built above, each by its own
        // ScoreCalculator method.
        qualityBuilder
                .setLatencyQuality(resultMapper.scoreDefault(input))
                .setDownloadQuality(resultMapper.scoreFastLink(input))
                .setUploadQuality(resultMapper.scoreMediumLink(input))
                .setStreamingQuality(resultMapper.scoreSlowLinkWithLatency(input))
                .setYoutubeQuality(resultMapper.scoreSlowLinkBoth(input))
                .setVkontakteQuality(resultMapper.scoreWithUpload(input))
                .setCompositeQuality(resultMapper.scoreWithLatency(input));
        return qualityBuilder.build();
    }

    @Override
    public LiveData<TestResult> getResult() {
        return currentResult;
    }

    @Override
    public LiveData<List<IScript>> getScripts() {
        return scriptManager.getScripts();
    }

    @Override
    public IIndoorMeasurement indoorAddPinpoint(int x, int y) throws ReasonedException {
        return mapImageManager.addUserPinpoint(x, y);
    }

    @Override
    public IIndoorMeasurement indoorFinish() throws ReasonedException {
        return mapImageManager.finishIndoor();
    }

    @Override
    public LiveData<List<IIndoorMeasurement>> indoorHistory() {
        return mapImageManager.getIndoors();
    }

    @Override
    public IIndoorMeasurement indoorPrepare(IMapImage mapImage, IScript script, TestParams params, int width, int height) throws ReasonedException {
        return mapImageManager.createIndoor(mapImage, script, params, width, height);
    }

    @Override
    public Task<IIndoorMeasurement> indoorSave() throws ReasonedException {
        return mapImageManager.saveIndoor();
    }

    @Override
    public IIndoorMeasurement indoorStart(IIndoorMeasurement indoor) throws ReasonedException {
        return mapImageManager.startIndoor(indoor);
    }

    @Override
    public boolean isRunning() {
        return speedtestRunner.isRunning();
    }

    @Override
    public ITest run() {
        // Wraps the FULL test that the runner creates; a null from the runner is returned as null.
        return wrapTest(speedtestRunner.createTest(pl.rendator.rfcore.parse.check.template.creator.TestType.FULL));
    }

    @Override
    public ITest run(JSONObject json, TestParams params, boolean queued) {
        // The JSON, params and queued flag go to the runner unchanged, and a null test again
        // becomes a null ITest.
        return wrapTest(speedtestRunner.runTest(json, params, queued));
    }

    @Override
    public Task<IAttachment> saveAttachment(String path, String purpose, TestParams testParams) {
        Attachment attach = attachmentFactory.createAttachment();
        attach.setFile(new FileAttachment(new File(stripPrefix(path, "file://")), sanitizeName(fileNameOf(path))));
        attach.setTestParams(speedtestRunner.buildParams(testParams).build());
        attach.setType(purpose);

        // A failure to read the check registry is only logged, and the attachment is still saved
        // without it.
        try {
            attach.add(attachmentSession.getState().getCheckRegistry());
        } catch (ValueException ex) {
            Logs.error(TAG, "Couldn't add attachment: " + Logs.messageOf(ex));
        }
        // The continuation turns a faulted save into SAVE_FAILED and a successful one into an
        // AttachmentAdapter around the saved object.
        return historyStore.save(attach).continueWithTask(SpeedtestManagerImpl::toAttachmentResult);
    }

    @Override
    public Task<IScript> saveScript(IScript script, JSONObject json) {
        // A null script creates a new script from the JSON; otherwise the given script is updated
        // with it.
        if (script == null) {
            return scriptManager.createScript(json);
        } else {
            return scriptManager.updateScript(script, json);
        }
    }

    @Override
    public Task<ITest> saveTags(ITest test, TestParams params) throws ReasonedException {
        // A null test fails at once by throwing, not through the returned task.
        if (test == null) {
            throw new ReasonedException(Reason.SAVE_FAILED);
        }
        // The test must be a TestWrapper, as built by run and toTestStatus; any other ITest
        // implementation throws ClassCastException here.
        BaseParseTest ptest = ((TestWrapper) test).test;
        ptest.setTestParams(speedtestRunner.buildParams(params).build());
        TaskCompletionSource result = new TaskCompletionSource();
        // The returned task stays pending until Parse reports the save, which saveEventually may
        // defer while offline. onTestSaved then completes the task.
        ptest.saveEventually(exception -> onTestSaved(result, ptest, exception));
        return result.getTask();
    }

    @Override
    public LiveData<EnumSet<Reason>> shouldRun() {
        return shouldRunLiveData;
    }

    @Override
    public void stop() {
        speedtestRunner.stop();
    }

    /**
     * Continuation for saveAttachment. A fault is replaced by SAVE_FAILED and the original
     * exception is not passed on; otherwise the result is cast to Attachment and wrapped.
     */
    private static Task toAttachmentResult(Task task) throws Exception {
        if (task.isFaulted()) {
            return Task.forError(new ReasonedException(Reason.SAVE_FAILED));
        } else {
            return Task.forResult(new AttachmentAdapter((Attachment) task.getResult()));
        }
    }

    /**
     * Returns the text after the last slash. With no slash, lastIndexOf gives -1, the substring
     * starts at 0, and the whole string comes back.
     */
    private String fileNameOf(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Hands back the indoor manager's map image LiveData unchanged; getMapImages returns the same
     * object.
     */
    public MutableLiveData<List<IMapImage>> getMapImageLiveData() {
        return mapImageManager.getMapImages();
    }

    private String stripPrefix(String input, String prefix) {
        if ((input == null) || (prefix == null) || (!input.startsWith(prefix))) {
            return input;
        }
        return input.substring(prefix.length());
    }

    private EnumSet<Reason> reasonsFor(RatingInput input) {
        // TEST_FAILED is always present, and one reason is added per error flag. With the primary
        // and tertiary flags set the result is {TEST_FAILED, LATENCY_FAILED, UPLOAD_FAILED}.
        EnumSet<Reason> reasons = EnumSet.noneOf(Reason.class);
        reasons.add(Reason.TEST_FAILED);
        if (input.primaryFlag) {
            reasons.add(Reason.LATENCY_FAILED);
        }
        if (input.secondaryFlag) {
            reasons.add(Reason.DOWNLOAD_FAILED);
        }
        if (input.tertiaryFlag) {
            reasons.add(Reason.UPLOAD_FAILED);
        }
        return reasons;
    }

    /**
     * For a multi test that has not finished, returns the last child in the leading run of
     * finished children. States FINISHED, FINISHED, STARTED, FINISHED give the second child, and
     * an unfinished first child gives null. Single tests and finished multi tests are returned as
     * they are.
     */
    private BaseParseTest<? extends ControllableTask> lastFinishedChild(BaseParseTest<? extends ControllableTask> test1) {
        if (!(test1 instanceof BaseMultiTest)) {
            return test1;
        }
        if (test1.getState() == pl.rendator.rfcore.parse.check.TestState.FINISHED) {
            return test1;
        }
        BaseParseTest<? extends ControllableTask> result = null;
        BaseMultiTest multi = (BaseMultiTest) test1;
        // Locks the created-tests list, so code that also synchronizes on it cannot change it
        // during the walk.
        synchronized (multi.getCreatedTests()) {
            for (BaseParseTest child : (List<BaseParseTest>) multi.getCreatedTests()) {
                if (child.getState() != pl.rendator.rfcore.parse.check.TestState.FINISHED) {
                    // Stops at the first unfinished child, so finished children after it are
                    // ignored.
                    break;
                }
                result = child;
            }
        }
        return result;
    }

    /**
     * A null state maps to UNKNOWN, and the runner's DONE becomes ALL_TESTS_DONE. The other named
     * states keep their names.
     */
    private TestEvent toTestEvent(Task2.TaskState event) {
        if (event == null) {
            return TestEvent.UNKNOWN;
        }
        switch (event) {
            case STARTED:
                return TestEvent.STARTED;
            case PROGRESS:
                return TestEvent.PROGRESS;
            case FINISHED:
                return TestEvent.FINISHED;
            case DONE:
                return TestEvent.ALL_TESTS_DONE;
            case CANCEL:
                return TestEvent.CANCEL;
            default:
                return TestEvent.UNKNOWN;
        }
    }

    /**
     * current supplies the measured values and the success flag. finished, when given, supplies
     * the text put into errorMessage, which for a successful latency test is the formatted RTT.
     */
    private TestResult toTestResult(BaseParseTest<? extends ControllableTask> current,
                                    BaseParseTest<? extends ControllableTask> finished) {
        // Slots are read back with primary as ping, secondary as download and tertiary as upload,
        // the same mapping getQuality uses when it builds its input.
        RatingInput input = resultSource.buildResult(current);
        TestResultBuilder builder = new TestResultBuilder();
        // Each metric and its error flag are set only when a value exists, so a missing download
        // leaves both download and downloadError at the builder's defaults.
        if (input.secondary != null) {
            builder.setDownload(Double.valueOf(input.secondary.doubleValue()));
            builder.setDownloadError(input.secondaryFlag);
        }
        if (input.tertiary != null) {
            builder.setUpload(Double.valueOf(input.tertiary.doubleValue()));
            builder.setUploadError(input.tertiaryFlag);
        }
        if (input.primary != null) {
            builder.setPing(input.primary);
            builder.setPingError(input.primaryFlag);
        }
        // The error flag and reasons are set only for an unsuccessful test.
        if (!current.getSuccess()) {
            builder.setError(true);
            builder.setReasons(reasonsFor(input));
        }
        // Only FINISHED events pass a finished test, so all other events leave errorMessage unset.
        if (finished != null) {
            builder.setErrorMessage(describeTest(finished));
        }
        return builder.build();
    }


    /**
     * Any state other than NEW, STARTED or FINISHED maps to UNKNOWN.
     */
    private TestState toTestState(pl.rendator.rfcore.parse.check.TestState state) {
        switch (state) {
            case NEW:
                return TestState.NEW;
            case STARTED:
                return TestState.STARTED;
            case FINISHED:
                return TestState.FINISHED;
        }
        return TestState.UNKNOWN;
    }

    /**
     * A null pair, a null test, or a WarmUp or BestTarget test all yield an empty status, so those
     * kinds never report progress or results.
     */
    private TestStatus toTestStatus(Pair<Task2.TaskState, BaseParseTest<? extends ControllableTask>> pair) {
        TestStatusBuilder builder = new TestStatusBuilder();
        if ((pair == null) || (pair.second == null)) {
            return builder.build();
        }
        BaseParseTest ptest = pair.second;
        if ((ptest instanceof WarmUp) || (ptest instanceof BestTarget)) {
            return builder.build();
        }
        // test is the innermost current test and supplies the wrapper, the state and the overall
        // progress. ptest, the outer test, supplies progress, the result and the graded value.
        BaseParseTest<? extends ControllableTask> test = deepestTest(ptest);
        BaseParseTest<? extends ControllableTask> finished = null;
        if (pair.first == Task2.TaskState.FINISHED) {
            finished = lastFinishedChild(ptest);
        }

        builder.setTest(new TestWrapper(test, typeResolver))
                .setOverallProgress((double) test.getProgress())
                .setProgress((double) ptest.getProgress())
                .setState(stateOf(test))
                .setResult(toTestResult(ptest, finished))
                .setEvent(toTestEvent(pair.first));

        // A DONE event starts a history fetch, so the history LiveData is refreshed after all
        // tests end.
        if (pair.first == Task2.TaskState.DONE) {
            refreshHistory();
        }

        // Only latency, download and upload tests get a graded value, read from the outer test;
        // all other types leave value and valueMax unset.
        GradedValue gv;
        switch (test.getType()) {
            case LATENCY:
                gv = valueFormatter.evaluateLatency(resultSource.latencyOf(ptest));
                applyResultValues(builder, gv);
                break;
            case DOWNLOAD:
                gv = valueFormatter.evaluateDownload(resultSource.downloadOf(ptest));
                applyResultValues(builder, gv);
                break;
            case UPLOAD:
                gv = valueFormatter.evaluateUpload(resultSource.uploadOf(ptest));
                applyResultValues(builder, gv);
                break;
        }
        return builder.build();
    }

    /**
     * A true connection state removes NO_INTERNET_CONNECTION, and false or null adds it. The
     * shared set is then emitted again, so any BUSY reason set by updateBusyReason is kept.
     */
    private void updateConnectionReason(MediatorLiveData output, Boolean isConnected) {
        if ((isConnected != null) && (isConnected)) {
            blockingReasons.remove(Reason.NO_INTERNET_CONNECTION);
        } else {
            blockingReasons.add(Reason.NO_INTERNET_CONNECTION);
        }
        Logs.info(TAG, "Should start - setting " + blockingReasons);
        output.setValue(blockingReasons);
    }

    /**
     * Completes the task from saveTags. With no exception the result is a wrapper around the saved
     * test; any ParseException becomes SAVE_FAILED.
     */
    private void onTestSaved(TaskCompletionSource result, BaseParseTest ptest, ParseException exception) {
        if (exception == null) {
            result.setResult(new TestWrapper(ptest, typeResolver));
        } else {
            result.setError(new ReasonedException(Reason.SAVE_FAILED));
        }
    }

    /**
     * Nothing is set when the graded value is marked complete, is null or is negative; a value of
     * -1 returns false. Otherwise value and extra become value and valueMax.
     */
    private boolean applyResultValues(TestStatusBuilder builder, GradedValue gv) {
        if (gv.complete || (gv.value == null) || (gv.value < 0)) {
            return false;
        }
        builder.setValue(gv.value);
        builder.setValueMax(gv.extra);
        return true;
    }

    /**
     * Each source callback changes blockingReasons and emits it again, so the output always holds
     * the reasons from both sources together.
     */
    private LiveData<EnumSet<Reason>> buildShouldRun() {
        MediatorLiveData<EnumSet<Reason>> result = new MediatorLiveData<>();
        result.addSource(statusSource.observeRunning(), isRunning -> updateBusyReason(result, isRunning));
        // The LiveData is read from locationInfo once, at construction. An emission counts as
        // connected only when it equals ConnectionState.CONNECTED.
        result.addSource(signalStore.locationInfo.getValue(), state -> updateConnectionReason(result, state == ConnectionState.CONNECTED));
        return result;
    }

    /**
     * A faulted fetch returns early and leaves the history LiveData untouched. Each object's
     * simple class name sets its type through testTypeOf. refreshFromObject runs before
     * describeTest and getStartInfo read the test's fields.
     */
    private Object loadHistory(Task task) throws Exception {
        if (task.isFaulted()) {
            return null;
        }
        List<ParseObject> result = (List<ParseObject>) task.getResult();
        List<TestInfo> infos = new ArrayList<>();
        for (ParseObject obj : result) {
            TestInfoBuilder ib = new TestInfoBuilder();
            ib.setObjectId(obj.getObjectId());
            ib.setType(testTypeOf(obj.getClass().getSimpleName()));
            ib.setDate(obj.getDate("startTime"));
            // Every history object must be a BaseParseTest, or the cast throws, the continuation's
            // task faults and nothing is posted.
            BaseParseTest test = (BaseParseTest) obj;
            test.refreshFromObject();
            ib.setDescription(describeTest(test));
            ib.setJson(test.getStartInfo());
            infos.add(ib.build());
        }
        // postValue, unlike setValue, may be called from any thread, which this continuation needs
        // because it has no main-thread executor.
        historyLiveData.postValue(infos);
        return null;
    }

    /**
     * Replaces each character other than a letter, digit, @, dot, space, tilde, underscore or
     * hyphen with one underscore, so the length is kept: my#file(2).png becomes my_file_2_.png.
     */
    private String sanitizeName(String filename) {
        return filename.replaceAll("[^a-zA-Z0-9@. ~_-]", "_");
    }

    /**
     * Follows getCurrentTest down through nested multi tests: a composite whose current test is a
     * Download returns that Download. If the chain ends in null, as for a multi test with no
     * current test yet, the test passed in is returned.
     */
    private BaseParseTest<? extends ControllableTask> deepestTest(BaseParseTest<? extends ControllableTask> test) {
        BaseParseTest result = test;
        while (result instanceof BaseMultiTest) {
            result = ((BaseMultiTest) result).getCurrentTest();
        }
        return result != null ? result : test;
    }

    private void updateBusyReason(MediatorLiveData output, Boolean isRunning) {
        if ((isRunning != null) && (isRunning)) {
            blockingReasons.remove(Reason.BUSY);
        } else {
            blockingReasons.add(Reason.BUSY);
        }
        Logs.info(TAG, "Should start - setting " + blockingReasons);
        output.setValue(blockingReasons);
    }

    /**
     * Transformations.map reruns toTestStatus for each state emission while the result is
     * observed.
     */
    private LiveData<TestStatus> buildCurrentStatus() {
        return Transformations.map(statusSource.observeTestResults(), this::toTestStatus);
    }

    /**
     * Exact, case-sensitive match against testTypeEntries; null or a name not in the table gives
     * null.
     */
    private TestType testTypeOf(String clsname) {
        if (clsname == null) {
            return null;
        }
        for (TestTypeEntry ent : testTypeEntries) {
            if (ent.name.equals(clsname)) {
                return ent.type;
            }
        }
        return null;
    }

    private TestResult toSingleResult(BaseParseTest<? extends ControllableTask> test) {
        // No test has run yet.
        return (test == null) ? null : toTestResult(test, null);
    }

    /**
     * Maps the view model's current test with no finished test, so errorMessage is never set on
     * this stream.
     */
    private LiveData<TestResult> buildCurrentResult() {
        return Transformations.map(resultSource.currentTest, this::toSingleResult);
    }

    /**
     * Builds a short text per type: the formatted RTT or rate for single tests, or err when one
     * failed; quality and rate for streaming; passed over total for multi tests. Any other type
     * gives null.
     */
    private String describeTest(BaseParseTest<? extends ControllableTask> test) {
        if (test == null) {
            return null;
        }
        String statusValue;
        switch (test.getType()) {
            case LATENCY:
                if (!test.getSuccess()) {
                    return "err";
                }
                return valueFormatter.formatLatency(((Latency) test).getRttAvg());
            case DOWNLOAD:
                if (!test.getSuccess()) {
                    return "err";
                }
                return valueFormatter.formatRate(((Download) test).getSpeed() * 1.0);

            case UPLOAD:
                if (!test.getSuccess()) {
                    return "err";
                }
                return valueFormatter.formatRate(((Upload) test).getSpeed() * 1.0);
            case STREAMING:
                statusValue = "err";
                Streaming sv = (Streaming) test;
                if (test.getSuccess()) {
                    statusValue = valueFormatter.formatRate(sv.getSpeed() * 1.0);
                }
                return String.format("%s - %s", sv.getQuality(), statusValue);
            case COMPOSITE:
            case YOUTUBE:
            case VKONTAKTE:
                // A null or successful subtest counts as passed, so three passing out of four
                // gives 3 / 4. A null list falls back to the parent's own success, shown as OK or
                // err.
                List<? extends BaseParseTest<? extends ControllableTask>> subtests = ((BaseMultiTest) test).getCreatedTests();
                if (subtests == null) {
                    return test.getSuccess() ? "OK" : "err";
                }
                int count = 0;
                for (int i = 0; i < subtests.size(); i++) {
                    BaseParseTest<? extends ControllableTask> subtest = subtests.get(i);
                    if ((subtest == null) || (subtest.getSuccess())) {
                        count++;
                    }
                }
                return String.format("%d / %d", count, subtests.size());
        }
        return null;
    }

    /**
     * A type that the mapper resolves to UNKNOWN forces the UNKNOWN state, whatever the test's own
     * state is.
     */
    private TestState stateOf(BaseParseTest<? extends ControllableTask> test) {
        return typeResolver.toTestType(test.getType()) == TestType.UNKNOWN ? TestState.UNKNOWN : toTestState(test.getState());
    }

    /**
     * The result arrives later through loadHistory. Callers get no task, so a failed fetch is not
     * reported to them.
     */
    private void refreshHistory() {
        historyStore.callCloudFunctionNoArgs("history").continueWith(this::loadHistory);
    }

    private ITest wrapTest(BaseParseTest<? extends ControllableTask> test) {
        if (test == null) {
            return null;
        }
        return new TestWrapper(test, typeResolver);
    }

    /**
     * Pairs a TestType with the simple class name used to recognise it among history objects.
     */
    private static class TestTypeEntry {
        public final TestType type;
        public final String name;

        private TestTypeEntry(TestType tt, String name) {
            this.type = tt;
            this.name = name;
        }
    }
}
