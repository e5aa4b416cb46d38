/*
 * Tests of the speed tests against local servers, both as the v1 SDK managers run them and
 * directly through the `ParseTemplate`. `setUp` starts the host, starts and binds the measurement
 * service, waits up to 20000 ms until the context is ready, takes the template, and records each
 * test START and END broadcast as "action testType". The manager tests then wait on those strings
 * or on the stored Parse objects, while `run` executes a single test synchronously against a
 * chosen `Target`. `broadcasts` fills asynchronously for the whole test, so each check reads what
 * has arrived by then.
 */
package pl.rendator.rfcore.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;

import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.parse.Rating;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.TargetAware;
import pl.rendator.rfcore.parse.check.TestState;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.WarmUp;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.sdk.RunTestType;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.IMeasurementManager;
import pl.rendator.sdk.v1.ISpeedtestManager;

/** The speed tests against the local servers, as the SDK's managers run them. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Entries look like "pl.rendator.sdk.test.END LATENCY"; the test type's enum name follows a
     * space.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private Host host;
    private ParseTemplate template;

    @Before
    public void setUp() throws InterruptedException {
        host = new Host().start();
        IMeasurementManager measurement = SdkFactory.getInstance().getMeasurementManagerV1();
        measurement.start();
        measurement.bindService(host.activity);
        // The template is read only once the context is ready.
        host.runUntil(20000, () -> RemoteConfig.getInstance().getState().isContextReady());
        template = Util.instance.getParseTemplate();
        IntentFilter filter = new IntentFilter("pl.rendator.sdk.test.START");
        filter.addAction("pl.rendator.sdk.test.END");
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // `Intent.getSerializableExtra` returns the enum, and string concatenation prints
                // its name.
                broadcasts.add(intent.getAction() + " " + intent.getSerializableExtra("testType"));
            }
        }, filter);
    }

    @Test
    public void aFullTestRunsFromTheV1ManagerAndIsSaved() throws Exception {
        ISpeedtestManager v1 = SdkFactory.getInstance().getSpeedtestManagerV1();
        v1.setRunTestType(RunTestType.FULL);
        assertTrue(v1.run());
        assertTrue(v1.isRunning());
        // Waits for the composite's end; `containsAll` then checks that each part ended, in any
        // order.
        host.runUntil(120000, () -> broadcasts.contains("pl.rendator.sdk.test.END COMPOSITE"));
        assertTrue(broadcasts.toString(), broadcasts.containsAll(List.of("pl.rendator.sdk.test.START COMPOSITE",
                "pl.rendator.sdk.test.END LATENCY", "pl.rendator.sdk.test.END DOWNLOAD", "pl.rendator.sdk.test.END UPLOAD",
                "pl.rendator.sdk.test.END COMPOSITE")));
        // The newest `Composite` on the server is this run. It is refetched up to 20 times at 500
        // ms until it reaches FINISHED.
        Composite saved = ParseQuery.getQuery(Composite.class).orderByDescending("createdAt").getFirst();
        for (int tries = 0; tries < 20 && saved.getState() != TestState.FINISHED; tries++) {
            host.runFor(500);
            saved.fetch();
            saved.refreshFromObject();
        }
        assertEquals(TestState.FINISHED, saved.getState());
        assertTrue(saved.getSuccess());
    }

    @Test
    public void aTestLoopRunsItsCountAndStops() throws Exception {
        ISpeedtestManager v1 = SdkFactory.getInstance().getSpeedtestManagerV1();
        v1.setPingOnly(true);
        // The interval is set as 16 and read back as 16000, so the getter reports milliseconds.
        v1.setTestLoopInterval(16);
        v1.setTestLoopCount(2);
        v1.setTestLoopCountEnabled(true);
        // With ping only and a count of 2, the loop must stop by itself after two latency tests.
        assertTrue(v1.startTestLoop());
        host.runUntil(5000, v1::isTestLoopStarted);
        assertTrue(v1.isTestLoopStarted());
        assertEquals(16000, v1.getTestLoopInterval());
        host.runUntil(120000, () -> !v1.isTestLoopStarted());
        assertEquals(2, Collections.frequency(broadcasts, "pl.rendator.sdk.test.END LATENCY"));
    }

    @Test
    public void videoTestsPlayTheStreamsOfTheirPagesInTheTestView() throws Exception {
        ISpeedtestManager v1 = SdkFactory.getInstance().getSpeedtestManagerV1();
        FrameLayout view = new FrameLayout(host.activity);
        host.activity.setContentView(view);
        v1.registerTestView(view);
        // Both video types run in turn on the same view; each waits until the manager is no longer
        // running.
        for (RunTestType type : List.of(RunTestType.YOUTUBE, RunTestType.VKONTAKTE)) {
            v1.setRunTestType(type);
            assertTrue(v1.run());
            host.runUntil(120000, () -> !v1.isRunning());
            // The `Streaming` with the newest `updatedAt` is the one just played.
            Streaming played = ParseQuery.getQuery(Streaming.class).orderByDescending("updatedAt").getFirst();
            played.refreshFromObject();
            assertTrue(type + " " + broadcasts, played.getSuccess() && broadcasts.contains("pl.rendator.sdk.test.END " + type));
        }
    }

    @Test
    public void theWarmUpFetchesTheConfiguredPage() {
        WarmUp warmUp = ParseUtils.createWarmUp();
        warmUp.setUrl(RemoteConfig.getInstance().getState().getWarmUpUrl());
        // `execute` and then `done` run the warm-up synchronously; port 1 on localhost gives the
        // failing case.
        warmUp.execute();
        warmUp.done();
        assertTrue(warmUp.getSuccess());
        warmUp = ParseUtils.createWarmUp();
        warmUp.setUrl("http://127.0.0.1:1/");
        warmUp.execute();
        warmUp.done();
        assertFalse(warmUp.getSuccess());
    }

    @Test
    public void theBestTargetIsOneOfTheStoredTargetsAndIsKept() throws Exception {
        // The resolver is asked only once a location exists.
        host.runUntil(10000, () -> Util.instance.getLocationProvider().getLastLocation() != null);
        Task<Target> best = Util.instance.getTargetResolver().getTarget();
        host.runUntil(60000, best::isCompleted);
        assertTrue(best.getResult().getName().startsWith("(local)"));
        // The second request completes at once with the same object, so the resolved target is
        // cached.
        Task<Target> again = Util.instance.getTargetResolver().getTarget();
        assertTrue(again.isCompleted());
        assertSame(best.getResult(), again.getResult());
    }

    /**
     * Builds a test of the given type with default parameters, points it at the target, requires
     * `isReady`, then runs `execute` and `done` synchronously.
     */
    private BaseParseTest<?> run(TestType type, Target target) {
        BaseParseTest<?> test = template.createTest(type, new TestParams2.TestParamsBuilder().build(), false);
        ((TargetAware) test).setTarget(target);
        assertTrue(type + " " + target, test.isReady());
        test.execute();
        test.done();
        return test;
    }

    @Test
    public void everyKindOfServerIsMeasured() throws Exception {
        // Three local targets, and every kind of test must succeed against each.
        List<Target> targets = ParseQuery.getQuery(Target.class).whereStartsWith("name", "(local)").find();
        assertEquals(3, targets.size());
        for (Target target : targets) {
            target.refreshFromObject();
            Latency latency = (Latency) run(TestType.PING, target);
            assertTrue(target + " latency", latency.getRttAvg() > 0 && latency.getReceived() > 0 && latency.getThreshold30ms() <= 100);
            // The measured latency is replaced by a finished 100 ms (in nanoseconds), so the
            // AVERAGE grade does not depend on the real network.
            latency.setState(TestState.FINISHED);
            latency.setRttAvg(100_000_000.);
            assertEquals(Rating.AVERAGE, new RatingEvaluator().evaluateLatency(latency).grade);
            Download download = (Download) run(TestType.DOWNLOAD, target);
            assertTrue(target + " download", download.getSuccess() && download.getSpeed() > 0);
            Upload upload = (Upload) run(TestType.UPLOAD, target);
            assertTrue(target + " upload", upload.getSuccess() && upload.getSpeed() > 0);
        }
    }
}
