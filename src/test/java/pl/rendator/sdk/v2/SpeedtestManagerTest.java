/*
 * Each test starts a fresh Host, starts the v2 measurement manager, binds it to the host's
 * activity and waits up to 30 s for the remote config context. Only then does it use the
 * speed-test manager. The two await helpers move the host forward until a LiveData value passes a
 * check or a bolts Task completes, so results are read without a second thread. Tests cover the
 * run gate (canRun and shouldRun), saved scripts, tags with an attachment, map images and an
 * indoor walk with pins.
 */
package pl.rendator.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import bolts.Task;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v1.Reason;

/** The v2 speed-test manager's calls, started as a host app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SpeedtestManagerTest {
    private Host host;
    private ISpeedtestManager tests;

    @Before
    public void setUp() throws InterruptedException {
        host = new Host().start();
        SdkFactory sdk = SdkFactory.getInstance();
        sdk.getMeasurementManagerV2().start();
        sdk.getMeasurementManagerV2().bindService(host.activity);
        tests = sdk.getSpeedtestManagerV2();
        host.runUntil(30000, () -> RemoteConfig.getInstance().getState().isContextReady());
    }

    /** Observes the data and runs the app until its value passes the check (or 30 s are up). */
    private <T> T await(LiveData<T> data, Predicate<T> check) throws InterruptedException {
        data.observeForever(value -> { });
        // Null is excluded before the predicate runs, so checks never see null. After 30 s the
        // last value is returned unchecked, and the caller's assertion reports the failure.
        host.runUntil(30000, () -> data.getValue() != null && check.test(data.getValue()));
        return data.getValue();
    }

    /** Runs the app until the task is done (or 30 s are up); returns its result. */
    private <T> T await(Task<T> task) throws InterruptedException {
        host.runUntil(30000, task::isCompleted);
        // getResult does not wait, so a task that timed out or faulted gives null here.
        return task.getResult();
    }

    @Test
    public void noConnectionOrARunningTestHoldsTheNextBack() throws Exception {
        assertEquals(true, await(tests.canRun(), can -> can));
        assertEquals(EnumSet.noneOf(Reason.class), await(tests.shouldRun(), EnumSet::isEmpty));
        // With "none" as the third argument the connection is gone and shouldRun must name
        // NO_INTERNET_CONNECTION; "mobile" below restores it.
        host.setPhone("26001", "Local", "none", 52.2297, 21.0122);
        assertEquals(EnumSet.of(Reason.NO_INTERNET_CONNECTION), await(tests.shouldRun(), reasons -> !reasons.isEmpty()));
        host.setPhone("26001", "Local", "mobile", 52.2297, 21.0122);
        assertEquals(EnumSet.noneOf(Reason.class), await(tests.shouldRun(), EnumSet::isEmpty));
        // While a test runs, canRun must turn false and shouldRun must report BUSY.
        tests.run();
        assertEquals(false, await(tests.canRun(), can -> !can));
        assertEquals(EnumSet.of(Reason.BUSY), await(tests.shouldRun(), reasons -> !reasons.isEmpty()));
        tests.stop();
        // isRunning is checked as well as canRun before the test ends.
        await(tests.canRun(), can -> can && !tests.isRunning());
    }

    @Test
    public void aSavedScriptIsListedAndRunsItsStages() throws Exception {
        // org.json accepts the unquoted keys and values: two stages, a PING with count 2, then a
        // DOWNLOAD.
        ISpeedtestManager.IScript saved = await(tests.saveScript(null,
                new JSONObject("{stages: [{test: {testType: PING, count: 2}}, {test: {testType: DOWNLOAD}}]}")));
        // Waits until the last entry is the script just saved, so the list is expected to end with
        // the newest script.
        List<ISpeedtestManager.IScript> scripts = await(tests.getScripts(),
                list -> !list.isEmpty() && list.get(list.size() - 1).getId().equals(saved.getId()));
        ISpeedtestManager.IScript listed = scripts.get(scripts.size() - 1);
        assertEquals(saved.getId(), listed.getId());
        // A definition with no testType is expected to be refused with null.
        assertNull(tests.run(new JSONObject("{stage: PING}"), null, false));
        Set<TestType> started = new LinkedHashSet<>();
        // Records each test type once, in the order it first reports STARTED; the LinkedHashSet
        // drops repeats.
        tests.getCurrent().observeForever(status -> {
            if (status.testEvent == ISpeedtestManager.TestEvent.STARTED) {
                started.add(status.test.getTestType());
            }
        });
        assertNotNull(tests.run(listed.getScript(), null, false));
        await(tests.canRun(), can -> can && !tests.isRunning());
        // The script itself runs as a COMPOSITE test around its stages, so it is removed and only
        // the stage types remain. The PING stage reports as LATENCY.
        started.remove(TestType.COMPOSITE);
        assertEquals(List.of(TestType.LATENCY, TestType.DOWNLOAD), new ArrayList<>(started));
    }

    @Test
    public void aTestsTagsAndAnAttachmentAreSavedAndTheHistoryListsIt() throws Exception {
        ISpeedtestManager.ITest test = tests.run(new JSONObject("{testType: PING, count: 2}"), null, false);
        await(tests.canRun(), can -> can && !tests.isRunning());
        TestParams tags = new TestParams();
        tags.location = "Hall";
        tags.project = "Walk";
        tags.tags = "indoor";
        // saveTags must hand back the same test, checked by id.
        assertEquals(test.getId(), await(tests.saveTags(test, tags)).getId());
        File file = File.createTempFile("note", ".txt");
        Files.writeString(file.toPath(), "note");
        ISpeedtestManager.IAttachment attachment = await(tests.saveAttachment("file://" + file, "note", tags));
        assertNotNull(attachment.getId());
        assertNotNull(attachment.getUrl());
        // The history is expected newest first, so the wait ends once this test heads it.
        List<ISpeedtestManager.TestInfo> history = await(tests.getHistory(), infos -> !infos.isEmpty() && test.getId().equals(infos.get(0).id));
        assertEquals(test.getId(), history.get(0).id);
        assertEquals(TestType.LATENCY, history.get(0).testType);
        assertEquals("LTE", history.get(0).startInfo.getString("networkType"));
    }

    @Test
    public void mapImagesAreCreatedAndListed() throws Exception {
        File map = File.createTempFile("map", ".png");
        // Three bytes, not a real PNG; the width and height come from the arguments, not the file.
        Files.write(map.toPath(), new byte[] {1, 2, 3});
        assertEquals(100, await(tests.createMapImage("file://" + map, 100, 50)).getWidth());
        // One call passes a file URI and the other a plain path; both must be accepted.
        assertEquals(200, await(tests.createMapImage(map.getPath(), 200, 80)).getWidth());
        // Newest first: the 200-wide image leads and the 100-wide one follows.
        List<ISpeedtestManager.IMapImage> images = await(tests.getMapImages(), list -> list.size() > 1 && list.get(0).getWidth() == 200);
        assertEquals(List.of(200, 100), List.of(images.get(0).getWidth(), images.get(1).getWidth()));
        assertNotNull(images.get(0).getUrl());
    }

    @Test
    public void anIndoorWalkOfThreePinsIsSavedAndListed() throws Exception {
        File map = File.createTempFile("map", ".png");
        Files.write(map.toPath(), new byte[] {1, 2, 3});
        ISpeedtestManager.IMapImage image = await(tests.createMapImage(map.getPath(), 100, 50));
        ISpeedtestManager.IScript script = await(tests.saveScript(null, new JSONObject("{testType: PING, count: 20}")));
        // The last two arguments become the first USER pin, seen as 10,10 in the expected list.
        ISpeedtestManager.IIndoorMeasurement walk = tests.indoorPrepare(image, script, null, 10, 10);
        tests.indoorStart(walk);
        host.runFor(1000);
        tests.indoorAddPinpoint(50, 20);
        host.runFor(1000);
        tests.indoorAddPinpoint(90, 40);
        tests.indoorFinish();
        await(tests.indoorSave());
        List<ISpeedtestManager.IIndoorMeasurement> walks = null;
        // indoorHistory is read directly without an observer, so this polls 60 times every 500 ms,
        // about 30 s. If it is still empty, get(0) below fails the test.
        for (int i = 0; i < 60 && (walks == null || walks.isEmpty()); i++) {
            host.runFor(500);
            walks = tests.indoorHistory().getValue();
        }
        ISpeedtestManager.IIndoorMeasurement listed = walks.get(0);
        List<String> pins = new ArrayList<>();
        listed.getPins().forEachRemaining(pin -> pins.add(pin.getType() + " " + pin.getX() + "," + pin.getY()));
        // Only USER pins are compared; pins of other types are dropped.
        pins.removeIf(pin -> !pin.startsWith("USER"));
        // 90,40 appears twice: the test expects indoorFinish to add a USER pin at the last
        // position.
        assertEquals(List.of("USER 10,10", "USER 50,20", "USER 90,40", "USER 90,40"), pins);
        assertEquals(walk.getId(), listed.getId());
        assertEquals(100, listed.getMapImage().getWidth());
    }
}
