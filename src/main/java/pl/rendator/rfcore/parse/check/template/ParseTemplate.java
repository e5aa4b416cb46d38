/*
 * Builds and tunes network tests. createTest and createJsonTest wrap one shared creator in a
 * per-call ParamsTestCreator and, in pro mode, put the result inside a Composite that repeats a
 * single type. The configure methods set limits on each test kind. For download and upload, the
 * byte limits and thread counts scale with the latest signal reading when the device is not on
 * WiFi. The create methods stamp new records with the current installation id.
 */
package pl.rendator.rfcore.parse.check.template;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.Task2;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.rfcore.parse.Indoor;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.parse.check.template.creator.DefaultTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.ParamsTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.ScriptTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.ShiftedTemplateCreator;
import pl.rendator.rfcore.parse.check.template.creator.TemplateTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.connection.ConnectionType2;
import pl.rendator.rfcore.signal.CellSignalReporter;

/**
 * Dostarcza testy na parse, ustawione zgodnie ze zleceniem i aktualnymi preferencjami
 */

@Singleton
public class ParseTemplate {
    private static final String TAG = "a";

    /**
     * Starts true and nothing here changes it; it chooses between 4 and 1 transfer threads.
     */
    private boolean multiThreaded = true;

    private final RemoteConfig settings;
    private final CellSignalReporter networkMonitor;
    private final SignalStore signalStore;

    /**
     * Built once and shared by every creator that createTestFactory returns; it is handed this
     * instance after the other fields are set.
     */
    private final TestCreator<BaseParseTest<? extends ControllableTask>> testFactory;

    @Inject
    public ParseTemplate(RemoteConfig settings, CellSignalReporter networkMonitor, SignalStore signalStore) {
        this.settings = settings;
        this.networkMonitor = networkMonitor;
        this.signalStore = signalStore;

        testFactory = new TemplateTestCreator(this, new DefaultTestCreator());
    }

    /**
     * Rounds up to the next of four tiers, each a bit rate divided by eight: 125,000, 1,250,000,
     * 12,500,000 or 125,000,000. A value equal to a threshold moves up, e.g. 125,000 gives
     * 1,250,000.
     */
    private int bandwidthTier(int downlinkBandwidth) {
        if (downlinkBandwidth < 1000 * 1000 / 8) {
            return 1000 * 1000 / 8;
        } else if (downlinkBandwidth < 10 * 1000 * 1000 / 8) {
            return 10 * 1000 * 1000 / 8;
        } else if (downlinkBandwidth < 100 * 1000 * 1000 / 8) {
            return 100 * 1000 * 1000 /8;
        } else {
            return 1000 * 1000 * 1000 / 8;
        }
    }

    /**
     * A zero or negative bandwidth returns the fallback kb; otherwise the result is the tier times
     * seconds, e.g. 500,000 over 10 seconds gives 12,500,000. The top tier times 10 still fits an
     * int; above 17 seconds it would not.
     */
    private int scaledLimit(int bandwidth, int kb, int seconds) {
        if (bandwidth <= 0) {
            return kb;
        }

        return bandwidthTier(bandwidth) * seconds;
    }

    /**
     * Reads only signalStore.locationState; the result may be null, which both callers check.
     */
    private NetworkType2 latestSignal(RemoteConfig.SdkState snapshot) {
        return signalStore.locationState.getValue().getValue();
    }

    private int chunkSize(int downlinkBandwidth) {
        return 1024;
    }

    /**
     * @param snapshot settings
     * @return If we are on WiFi
     */
    private boolean isOnWifi(RemoteConfig.SdkState snapshot) {
        // A null state counts as not on WiFi, so callers go on to the signal-based limits.
        if (snapshot == null) return false;

        return networkMonitor.getUploader().getNetwork().getConnectionType().getValue() == ConnectionType2.WIFI;
    }

    /**
     * @param downlinkBandwidth link bandwidth
     * @return number of threads for the transfer
     */
    private int threadCount(int downlinkBandwidth) {
        //Check if multi-threaded downloading is enabled
        if (!isMultiThreaded()) {
            return 1;
        }

        // The threshold is 37,500, compared as a double: 0 up to 37,499 gets one thread, and
        // 37,500 or more gets four.
        if (downlinkBandwidth < 0.3 * 1000 * 1000 / 8) {
            return 1;
        }

        return 4;
    }

    /**
     * Without pro, the script creator builds one test of type UNKNOWN; with pro, it becomes the
     * child creator of a Composite that f makes.
     */
    public BaseParseTest<? extends ControllableTask> createJsonTest(JSONObject json, TestParams2 params, boolean pro) {
        TestCreator<BaseParseTest<? extends ControllableTask>> f = createTestFactory(params);
        TestCreator<BaseParseTest<? extends ControllableTask>> scriptFactory = new ScriptTestCreator(json, f);

        TestType type = TestType.UNKNOWN;
        if (!pro) return scriptFactory.createTest(type);

        return createComposite(f, type, scriptFactory);
    }

    public BaseParseTest<? extends Task2> createTest(TestType type, TestParams2 params, boolean pro) {
        TestCreator<BaseParseTest<? extends ControllableTask>> f = createTestFactory(params);
        // Non-pro gives one test of the requested type; pro uses the same creator for the
        // container and its children.
        if (!pro) return f.createTest(type);

        return createComposite(f, type, f);
    }

    /**
     * f only makes the container; testCreator builds each child, and the provider maps every index
     * to the one given type.
     */
    public BaseParseTest<? extends ControllableTask> createComposite(TestCreator<BaseParseTest<? extends ControllableTask>> f, final TestType type, TestCreator<BaseParseTest<? extends ControllableTask>> testCreator) {
        BaseParseTest<? extends ControllableTask> c = f.createTest(TestType.COMPOSITE);
        ((Composite) c).setTestProvider(new ShiftedTemplateCreator<BaseParseTest<? extends ControllableTask>>() {
            @Override
            protected TestType typeAt(int index) {
                return type;
            }
        });
        ((Composite) c).setTestCreator(testCreator);

        return c;
    }

    public Download configureDownload(Download test) {
        // Defaults kept on WiFi or without a signal reading: 512,000,000 bytes, 4 threads (1 if
        // multi-threading is off) and 1024-byte chunks.
        int maxBytes = 500 * 1024 * 1000;
        int threadCount = isMultiThreaded() ? 4 : 1;
        int chunkSize = 1024;

        RemoteConfig.SdkState snapshot = this.settings.getState();
        if (!isOnWifi(snapshot)) {
            NetworkType2 signal = latestSignal(snapshot);
            if (signal != null) {
                // E.g. a downlink of 500,000 gives 12,500,000 bytes and four threads; a downlink
                // of 0 gives the fallback 10,240,000 and one thread.
                maxBytes = scaledLimit(signal.downlinkBandwidth,1000 * 10 * 1024, 10);
                chunkSize = chunkSize(signal.downlinkBandwidth);
                threadCount = threadCount(signal.downlinkBandwidth);
            }
        }

        // The prepare phase gets a tenth of both limits, e.g. 51,200,000 bytes and 1,000,000 time
        // with the defaults.
        int timeout = 10 * 1000 * 1000;

        test.setTestMaxBytes(maxBytes);
        test.setPrepareMaxBytes(maxBytes / 10);
        test.setPrepareMaxTime(timeout / 10);
        test.setTestMaxTime(timeout);
        test.setChunk(chunkSize);
        test.setFile("/tests/download/100M");
        test.setThreadCount(threadCount);

        return test;
    }

    public Latency configureLatency(Latency test) {
        test.setCount(20);
        test.setStepTime(100);
        test.setStepTimeout(3000);
        test.setTimeout(60000);

        return test;
    }

    public Streaming configureStreaming(Streaming test, boolean pro) {
        test.setPlaybackMaxTime(20000);
        // Pro raises the preparing and buffering limits from 20,000 to 300,000; playback stays
        // 20,000.
        test.setPreparingMaxTime(pro ? 5 * 60 * 1000 : 20000);
        test.setBufferingMaxTime(pro ? 5 * 60 * 1000 : 20000);

        return test;
    }

    public Upload configureUpload(Upload test) {
        //For uploading, use four threads
        test.setThreadCount(isMultiThreaded() ? 4 : 1);
        int maxBytes = 500 * 1024 * 1000;
        // Only this count reaches the test: the setThreadCount call at the end replaces the one
        // made at the top.
        int threadCount = isMultiThreaded() ? 4 : 1;
        int chunkSize = 1024;

        RemoteConfig.SdkState snapshot = this.settings.getState();
        if (!isOnWifi(snapshot)) {
            NetworkType2 signal = latestSignal(snapshot);
            if (signal != null) {
                // Same scaling as download but from the uplink, with the smaller fallback 500 * 10
                // * 1024 = 5,120,000; the POST length set below equals this limit.
                maxBytes = scaledLimit(signal.uplinkBandwidth,500 * 10 * 1024, 10);
                chunkSize = chunkSize(signal.uplinkBandwidth);
                threadCount = threadCount(signal.uplinkBandwidth);
            }
        }

        int timeout = 10 * 1000 * 1000;

        test.setTestMaxBytes(maxBytes);
        test.setPrepareMaxBytes(maxBytes / 10);
        test.setPrepareMaxTime(timeout / 10);
        test.setTestMaxTime(timeout);
        test.setChunk(chunkSize);
        test.setPostLength(maxBytes);
        test.setThreadCount(threadCount);

        return test;
    }

    public Vkontakte configureVkontakte(Vkontakte test, boolean pro) {
        // Every value comes from the current remote config state; unlike in isOnWifi, a null state
        // here would throw on the first getter.
        RemoteConfig.SdkState snapshot = this.settings.getState();

        test.setUrl(snapshot.getVkUrl());
        test.setHeaders(snapshot.getVkHeaders());
        test.setStreamPattern(snapshot.getVkStreamPattern());
        test.setFormatPattern(snapshot.getVkFormatPattern());
        test.setUrlPatternPattern(snapshot.getVkUrlPattern());
        test.setRequestedVideoQualities(snapshot.getVkQualities());

        test.setPlaybackMaxTime(20000);
        test.setPro(pro);

        return test;
    }

    public Youtube configureYoutube(Youtube test, boolean pro) {
        RemoteConfig.SdkState snapshot = this.settings.getState();

        test.setUrl(snapshot.getYoutubeUrl());
        test.setHeaders(snapshot.getYoutubeHeaders());
        test.setStreamPattern(snapshot.getYoutubeStreamPattern());
        test.setFormatPattern(snapshot.getYoutubeFormatPattern());
        test.setUrlPatternPattern(snapshot.getYoutubeUrlPattern());
        test.setRequestedVideoQualities(snapshot.getYoutubeQualities());

        test.setPlaybackMaxTime(20000);
        test.setPro(pro);

        return test;
    }

    /**
     * Each call gives a new ParamsTestCreator over the same shared testFactory.
     */
    public TestCreator<BaseParseTest<? extends ControllableTask>> createTestFactory(TestParams2 params) {
        return new ParamsTestCreator(params, this.testFactory);
    }

    public boolean isMultiThreaded() {
        return multiThreaded;
    }

    /**
     * Indoor also gets the device from the remote config state and the current user; Script gets
     * the user, while MapImage and Attachment get only the id.
     */
    public Indoor createIndoor() {
        Indoor indoor = new Indoor();

        indoor.setInstallationId(ParseUtils.getCurrentInstallation().getInstallationId());
        indoor.setDevice(settings.getState().getDevice());

        indoor.setUser(ParseUtils.getCurrentUser());

        return indoor;
    }

    public MapImage createMapImage() {
        MapImage mapImage = ParseUtils.createMapImage();

        mapImage.setInstallationId(ParseUtils.getCurrentInstallation().getInstallationId());

        return mapImage;
    }

    public Script createScript() {
        Script script = new Script();
        script.setInstallationId(ParseUtils.getCurrentInstallation().getInstallationId());
        script.setUser(ParseUtils.getCurrentUser());
        return script;
    }

    public Attachment createAttachment() {
        Attachment attachment = ParseUtils.createAttachment();
        attachment.setInstallationId(ParseUtils.getCurrentInstallation().getInstallationId());
        return attachment;
    }
}
