package pl.rendator.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.rfbenchmarklite.MainActivity;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v1.Reason;

/** J23, J24, J27: the v2 speed-test manager's calls, started as a host app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SpeedtestManagerTest {
    private Host host;
    private ISpeedtestManager tests;

    @Before
    public void setUp() throws InterruptedException {
        host = new Host().start();
        SdkFactory sdk = SdkFactory.getInstance();
        sdk.getMeasurementManagerV2().start();
        sdk.getMeasurementManagerV2().bindService(Robolectric.setupActivity(MainActivity.class));
        tests = sdk.getSpeedtestManagerV2();
        for (int i = 0; i < 300 && !RemoteConfig.getInstance().getState().isContextReady(); i++) {
            host.runFor(100);
        }
    }

    /** Observes the data and runs the app until its value passes the check (or 30 s are up). */
    private <T> T await(LiveData<T> data, Predicate<T> check) throws InterruptedException {
        data.observeForever(value -> { });
        for (int i = 0; i < 300 && (data.getValue() == null || !check.test(data.getValue())); i++) {
            host.runFor(100);
        }
        return data.getValue();
    }

    /** Runs the app until the task is done (or 30 s are up); returns its result. */
    private <T> T await(Task<T> task) throws InterruptedException {
        for (int i = 0; i < 300 && !task.isCompleted(); i++) {
            host.runFor(100);
        }
        return task.getResult();
    }

    @Test
    public void noConnectionOrARunningTestHoldsTheNextBack() throws Exception {
        assertEquals(true, await(tests.canRun(), can -> can));
        assertEquals(EnumSet.noneOf(Reason.class), await(tests.shouldRun(), EnumSet::isEmpty));
        host.setPhone("26001", "Local", "none", 52.2297, 21.0122);
        assertEquals(EnumSet.of(Reason.NO_INTERNET_CONNECTION), await(tests.shouldRun(), reasons -> !reasons.isEmpty()));
        host.setPhone("26001", "Local", "mobile", 52.2297, 21.0122);
        assertEquals(EnumSet.noneOf(Reason.class), await(tests.shouldRun(), EnumSet::isEmpty));
        tests.run();
        assertEquals(false, await(tests.canRun(), can -> !can));
        assertEquals(EnumSet.of(Reason.BUSY), await(tests.shouldRun(), reasons -> !reasons.isEmpty()));
        tests.stop();
        await(tests.canRun(), can -> can && !tests.isRunning());
    }

    @Test
    public void aSavedScriptIsListedAndRunsItsStages() throws Exception {
        ISpeedtestManager.IScript saved = await(tests.saveScript(await(tests.saveScript(null, new JSONObject())),
                new JSONObject("{stages: [{test: {testType: PING, count: 2}}, {test: {testType: DOWNLOAD}}]}")));
        ISpeedtestManager.IScript listed = await(tests.getScripts(), scripts -> !scripts.isEmpty()).get(0);
        assertEquals(saved.getId(), listed.getId());
        Set<TestType> started = new LinkedHashSet<>();
        tests.getCurrent().observeForever(status -> {
            if (status.testEvent == ISpeedtestManager.TestEvent.STARTED) {
                started.add(status.test.getTestType());
            }
        });
        assertNotNull(tests.run(listed.getScript(), null, false));
        await(tests.canRun(), can -> can && !tests.isRunning());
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
        assertEquals(test.getId(), await(tests.saveTags(test, tags)).getId());
        File file = File.createTempFile("note", ".txt");
        Files.writeString(file.toPath(), "note");
        ISpeedtestManager.IAttachment attachment = await(tests.saveAttachment("file://" + file, "note", tags));
        assertNotNull(attachment.getId());
        assertNotNull(attachment.getUrl());
        List<ISpeedtestManager.TestInfo> history = await(tests.getHistory(), infos -> !infos.isEmpty());
        assertEquals(test.getId(), history.get(0).id);
        assertEquals(TestType.LATENCY, history.get(0).testType);
    }
}
