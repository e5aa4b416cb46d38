package pl.rendator.sdk.v2;

import androidx.lifecycle.LiveData;

import bolts.Task;

import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;

/**
 * Speedtest facade. Status, history and results come back as LiveData to observe, while save calls
 * return a Task to continue from.
 */
public interface ISpeedtestManager {

    /**
     * Carried in TestStatus.testEvent. UNKNOWN is declared first, so it has ordinal 0.
     */
    enum TestEvent {
        UNKNOWN, STARTED, PROGRESS, FINISHED, ALL_TESTS_DONE, CANCEL
    }

    /**
     * Carried in TestStatus.testState. Here too UNKNOWN holds ordinal 0.
     */
    enum TestState {
        UNKNOWN, NEW, STARTED, FINISHED
    }

    /**
     * Attachment associated with a test, kept in the persistent storage
     */
    interface IAttachment {
        /**
         * Returns attachment's id
         */
        String getId();

        /**
         * Returns attachment's access url
         */
        String getUrl();
    }

    /**
     * One history entry with final references. The referenced Date and JSONObject can still
     * change, since the constructor stores them as given and does not copy them.
     */
    class TestInfo {
        public final String id;
        public final TestType testType;
        public final Date startTime;
        public final String result;
        public final JSONObject startInfo;

        /**
         * No validation is done, so any field may be null.
         */
        public TestInfo(String id, TestType testType, Date startTime, String result, JSONObject startInfo) {
            this.id = id;
            this.testType = testType;
            this.startTime = startTime;
            this.result = result;
            this.startInfo = startInfo;
        }
    }

    /**
     * Stores image associated with custom speedtest in the persistent storage
     */
    interface IMapImage {

        /**
         * Returns map's height
         */
        int getHeight();

        /**
         * Returns map's id
         */
        String getId();

        /**
         * Returns date and time map was last used
         */
        Date getLastUsed();

        /**
         * Returns map's url
         */
        String getUrl();

        /**
         * Returns map's width
         */
        int getWidth();
    }

    /**
     * getPaths and getPins return iterators, which can be walked only once. Call them again to
     * walk the paths or pins a second time.
     */
    interface IIndoorMeasurement {

        String getId();

        String getLocation();

        IMapImage getMapImage();

        Iterator<IPath> getPaths();

        Iterator<IPin> getPins();

        String getProject();

        IScript getScript();

        Date getStartTime();

        String getTags();
    }

    /**
     * A segment on the map image from start to end point. Coordinates are ints and colours are
     * kept as strings.
     */
    interface IPath {
        String getEndColor();

        int getEndX();

        int getEndY();

        String getId();

        String getStartColor();

        int getStartX();

        int getStartY();
    }

    /**
     * getSuccess returns a primitive boolean, so a pin cannot have an unknown outcome.
     */
    interface IPin {

        String getDescription();

        String getId();

        boolean getSuccess();

        String getTestType();

        String getType();

        int getX();

        int getY();
    }

    /**
     * Speedtest script kept in the persistent storage
     */
    interface IScript {

        /**
         * Returns speedtest script unique identifier
         */
        String getId();

        /**
         * Returns speedtest script
         */
        JSONObject getScript();

    }

    /**
     * Test started by the speedtest manager
     */
    interface ITest {
        String getId();

        TestType getTestType();
    }

    /**
     * Measured values are boxed Doubles and may be null. Each value has its own error flag.
     * isError is stored on its own and is not derived from the three flags.
     */
    class TestResult {
        public final Double ping;
        public final boolean pingError;
        public final Double download;
        public final boolean downloadError;
        public final Double upload;
        public final boolean uploadError;
        public final boolean isError;
        public final EnumSet<Reason> errorReasons;
        public final String description;

        public TestResult(Double ping, boolean pingError, Double download, boolean downloadError, Double upload, boolean uploadError, boolean isError, EnumSet<Reason> errorReasons, String description) {
            this.ping = ping;
            this.pingError = pingError;
            this.download = download;
            this.downloadError = downloadError;
            this.upload = upload;
            this.uploadError = uploadError;
            this.isError = isError;
            // The set is stored as passed, not copied, so later changes to the caller's EnumSet
            // show through here.
            this.errorReasons = errorReasons;
            this.description = description;
        }

        /**
         * A null Double prints as "null" through string concatenation.
         */
        @Override
        public String toString() {
            return "TestResult{" +
                    "ping=" + ping +
                    ", pingError=" + pingError +
                    ", download=" + download +
                    ", downloadError=" + downloadError +
                    ", upload=" + upload +
                    ", uploadError=" + uploadError +
                    ", isError=" + isError +
                    ", errorReasons=" + errorReasons +
                    '}';
        }
    }

    /**
     * One plain int per use case, stored without any range check.
     */
    class TestQuality {
        public final int www;
        public final int videoHd;
        public final int videoSd;
        public final int hdVideoCall;
        public final int voip;
        public final int realtimeGame;
        public final int game;

        public TestQuality(int www, int videoHd, int videoSd, int hdVideoCall, int voip, int realtimeGame, int game) {
            this.www = www;
            this.videoHd = videoHd;
            this.videoSd = videoSd;
            this.hdVideoCall = hdVideoCall;
            this.voip = voip;
            this.realtimeGame = realtimeGame;
            this.game = game;
        }

        @Override
        public String toString() {
            return "TestQuality{" +
                    "www=" + www +
                    ", videoHd=" + videoHd +
                    ", videoSd=" + videoSd +
                    ", hdVideoCall=" + hdVideoCall +
                    ", voip=" + voip +
                    ", realtimeGame=" + realtimeGame +
                    ", game=" + game +
                    '}';
        }
    }

    /**
     * One update pushed through getCurrent. value, valueMax, progress and overallProgress are
     * boxed and may be null, so check for null before unboxing.
     */
    class TestStatus {
        public final ITest test;
        public final TestEvent testEvent;
        public final TestState testState;
        public final Double value;
        public final Double valueMax;
        public final Double progress;
        public final Double overallProgress;
        public final TestResult testResult;

        public TestStatus(ITest test, TestEvent testEvent, TestState testState, Double value, Double valueMax, Double progress, Double overallProgress, TestResult testResult) {
            this.test = test;
            this.testEvent = testEvent;
            this.testState = testState;
            this.value = value;
            this.valueMax = valueMax;
            this.progress = progress;
            this.overallProgress = overallProgress;
            this.testResult = testResult;
        }

        /**
         * The nested test and testResult print through their own toString.
         */
        @Override
        public String toString() {
            return "TestStatus{" +
                    "test=" + test +
                    ", testEvent=" + testEvent +
                    ", testState=" + testState +
                    ", value=" + value +
                    ", valueMax=" + valueMax +
                    ", progress=" + progress +
                    ", testResult=" + testResult +
                    '}';
        }
    }

    /**
     * Cancels current running test
     */
    void stop();

    /**
     * Return true if test is running
     */
    boolean isRunning();

    /**
     * Returns current test status. Listen for updates with {@link LiveData#observeForever(Observer)}
     */
    LiveData<TestStatus> getCurrent();

    /**
     * Adds given tags to given test.
     *
     * @param tags tags to set.
     */
    Task<ITest> saveTags(ITest test, TestParams tags) throws ReasonedException;

    /**
     * Returns information about the last tests that were run.
     * Listen for updates with {@link LiveData#observeForever(Observer)}
     */
    LiveData<List<TestInfo>> getHistory();

    /**
     * Returns result of last speedtest
     * Listen for updates with {@link LiveData#observeForever(Observer)}
     */
    LiveData<TestResult> getResult();

    /**
     * Returns test quality evaluation based on parameters
     */
    TestQuality getQuality(TestResult input);

    /**
     * Returns runnig test
     *
     * @param script     speedtest script.
     * @param persistent set test to persistent.
     */
    ITest run(JSONObject script, TestParams tags, boolean persistent);

    /**
     * Runs and returns the default test.
     */
    ITest run();

    /**
     * Returns true if tests can currently be run.
     */
    LiveData<Boolean> canRun();

    /**
     * Returns information explaining why client may not be able to run tests at given moment.
     */
    LiveData<EnumSet<Reason>> shouldRun();

    /**
     * Saves image into the persistent storage, and returns IMapImage on success.
     */
    Task<IMapImage> createMapImage(String image, int width, int height);

    /**
     * Returns list of maps that were previous saved to the persistent storage with {@link #createMapImage(String, int, int)}.
     */
    LiveData<List<IMapImage>> getMapImages();

    /**
     * Returns list of scripts that were previous saved to the persistent storage with {@link #saveScript(IScript, JSONObject)}.
     */
    LiveData<List<IScript>> getScripts();

    /**
     * Prepares an indoor measurement for given speedtest script and persistent image.
     *
     * @param image      persistent image. Can be accessed with {@link #createMapImage(String, int, int)} or previously received from platform
     * @param script     speedtest script. Can be accessed with {@link #saveScript(IScript, JSONObject)} or previously received from platform
     * @param params     key-value set of test parameters.
     * @param result_max maximum dimension of result image.
     * @param heatmap_max maximum dimension of dynamic heatmap.
     */
    IIndoorMeasurement indoorPrepare(IMapImage image, IScript script, TestParams params, int result_max, int heatmap_max) throws ReasonedException;

    /**
     * Starts measurement. Finish it with {@link #indoorFinish()}
     */
    IIndoorMeasurement indoorStart(IIndoorMeasurement measurement) throws ReasonedException;

    /**
     * Adds pin to measurement at given coordinates.
     *
     * @param x       X position of the pin on heatmap
     * @param y       Y position of the pin on heatmap
     */
    IIndoorMeasurement indoorAddPinpoint(int x, int y) throws ReasonedException;

    /**
     * Finishes currently running indoor measurement
     */
    IIndoorMeasurement indoorFinish() throws ReasonedException;

    /**
     * Takes data from initialized, started and finished measurement and saves it to persistent storage.
     * Listen to result with {@link Task#continueWith}
     */
    Task<IIndoorMeasurement> indoorSave() throws ReasonedException;

    /**
     * Returns information about the last indoor measurements that were saved for current user.
     * Listen for updates with {@link LiveData#observeForever(Observer)}
     */
    LiveData<List<IIndoorMeasurement>> indoorHistory();

    /**
     * Saves file as an attachment of given type with given tags.
     * Listen to result with {@link Task#continueWith}
     */
    Task<IAttachment> saveAttachment(String file, String type, TestParams tags);

    /**
     * Saves script in the persistent storage
     */
    Task<IScript> saveScript(IScript script, JSONObject params);
}
