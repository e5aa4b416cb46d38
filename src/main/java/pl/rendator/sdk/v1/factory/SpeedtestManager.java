/*
 * Exposes speed test control on top of the core test runner and scheduler. Setters edit a local
 * TestSchedule created once in the constructor, and startTestLoop hands the scheduler a schedule
 * built from it; loop getters read the scheduler's active schedule while a loop runs and the local
 * one otherwise. One-off tests go through ParseTemplate to build a task and TestManager to start
 * it, and each start first requires a bound service and a ready SDK context. View registration
 * adds or removes an overlay on the event router.
 */
package pl.rendator.sdk.v1.factory;

import android.content.Intent;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.RemoteConfig.SdkState;
import pl.rendator.rfcore.ViewEventRouter;
import pl.rendator.rfcore.overlay.OverlayFactory;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.BaseParseTest.TestType2;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2.TestParamsBuilder;
import pl.rendator.rfcore.parse.check.template.creator.TestTrigger;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.scheduler.Scheduler2;
import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.scheduler.TestSchedule.TestScheduleBuilder;
import pl.rendator.rfcore.service.GsmServiceConnector;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.Task2;
import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.sdk.RunTestType;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.v1.ISpeedtestManager;
import pl.rendator.sdk.v2.impl.TestTypeMapper;

@Singleton
public class SpeedtestManager implements ISpeedtestManager {

    private final GsmServiceConnector service;
    private final ViewEventRouter testRegistry;
    private final OverlayFactory activityTracker;
    private final Scheduler2 scheduler;
    private final TestManager testRunner;
    private final ParseTemplate templateCreator;
    private final TestTypeMapper parseSettings;

    /**
     * Local settings edited by the setters; getRunTestType and run always use it, even while a
     * loop runs with the scheduler's schedule.
     */
    private final TestSchedule schedule;

    @Inject
    public SpeedtestManager(GsmServiceConnector service, ViewEventRouter testRegistry,
                            OverlayFactory activityTracker, Scheduler2 scheduler,
                            TestManager testRunner, ParseTemplate templateCreator,
                            TestTypeMapper parseSettings)
    {
        this.service = service;
        this.testRegistry = testRegistry;
        this.activityTracker = activityTracker;
        this.scheduler = scheduler;
        this.testRunner = testRunner;
        this.templateCreator = templateCreator;
        this.parseSettings = parseSettings;

        schedule = new TestScheduleBuilder().build();
    }

    /**
     * RunTestType.UNKNOWN and any unlisted constant map to TestType.UNKNOWN; a null argument
     * throws NullPointerException from the switch.
     */
    private TestType toTestType(RunTestType testType) {
        switch (testType) {
            case PING: return TestType.PING;
            case FULL: return TestType.FULL;
            case YOUTUBE: return TestType.YOUTUBE;
            case VKONTAKTE: return TestType.VKONTAKTE;
            default: return TestType.UNKNOWN;
        }
    }

    /**
     * Gate for every test start and most queries; false while the service is unbound or the SDK
     * context from RemoteConfig is not ready.
     */
    private boolean isAvailable() {
        return service.isBound() && coreSettings().isContextReady();
    }

    /**
     * Uses the scheduler's schedule only when a loop is started and it is non-null; otherwise
     * falls back to the local settings, so after stopTestLoop the getters show local values again.
     */
    private TestSchedule currentSchedule() {
        if (isTestLoopStarted()) {
            TestSchedule current = scheduler.getCurrentSchedule();
            if (current != null) {
                return current;
            }
        }

        return schedule;
    }

    /**
     * Folds the PRO variants into their base type, so YOUTUBE_PRO reads back as YOUTUBE.
     */
    private RunTestType toRunTestType(TestType type) {
        switch (type) {
            case PING: return RunTestType.PING;
            case FULL: return RunTestType.FULL;
            case YOUTUBE: case YOUTUBE_PRO: return RunTestType.YOUTUBE;
            case VKONTAKTE: case VKONTAKTE_PRO: return RunTestType.VKONTAKTE;
            default: return RunTestType.UNKNOWN;
        }
    }

    public SdkState coreSettings() {
        return RemoteConfig.getInstance().getState();
    }

    public BaseParseTest<? extends ControllableTask> runTest(JSONObject test, TestParams params, boolean spewResults) {
        if (!isAvailable()) { return null;}
        // A non-idle queue means a test is already in progress; null is returned instead of
        // starting a second one.
        if (!testRunner.getTestQueue().isIdle()) {return null;}

        // Caller tags are set into the params and the trigger is always USER before the task is
        // built.
        BaseParseTest<? extends ControllableTask> task = templateCreator.createJsonTest(
                test, buildParams(params).setTrigger(TestTrigger.USER).build(), spewResults);
        // The task is returned only if the runner accepted it; a refused start yields null.
        if (testRunner.start(task)) {return task;}

        return null;
    }

    public TestParamsBuilder buildParams(TestParams userTags) {
        TestParamsBuilder newParams = new TestParamsBuilder();

        // With null tags the builder stays empty; otherwise location becomes description, project
        // becomes title and tags become category.
        if (userTags != null) {
            newParams.setDescription(userTags.location)
                    .setTitle(userTags.project)
                    .setCategory(userTags.tags);
        }

        return newParams;
    }

    /**
     * Answers by actually creating and starting a test through createTest, so a true result means
     * a test has been started.
     */
    public boolean hasTest(TestType testType) {
        return createTest(testType) != null;
    }

    public BaseParseTest<? extends Task2> createTest(TestType testType) {

        if (!isAvailable()) { return null;}
        if (!testRunner.getTestQueue().isIdle()) {return null;}

        TestParamsBuilder newParams = new TestParamsBuilder().setTrigger(TestTrigger.USER);
        // spewResults is passed as false here, unlike runTest where the caller chooses.
        BaseParseTest<? extends Task2> task = templateCreator.createTest(testType, newParams.build(), false);

        if (testRunner.start(task)) {return task;}

        return null;

    }

    @Override
    public RunTestType getRunTestType() {
        // Reads the local schedule, not currentSchedule, so the type of a running loop's schedule
        // is not reflected.
        return toRunTestType(schedule.getTestType());
    }

    @Override
    public long getTestLoopCount() {
        return currentSchedule().getMaxCount();
    }

    @Override
    public long getTestLoopInterval() {
        return currentSchedule().getInterval();
    }

    @Override
    public long getTestLoopMinDistance() {
        return currentSchedule().getMinDistance();
    }

    @Override
    public pl.rendator.sdk.TestType getTestType(Intent data) {
        if (data == null) {
            return pl.rendator.sdk.TestType.UNKNOWN;
        }

        // A missing extra gives null, which is passed to the mapper as is; an extra of another
        // type fails the cast with ClassCastException.
        TestType2 incoming = (TestType2) data.getSerializableExtra("testType");
        return parseSettings.toTestType(incoming);
    }

    @Override
    public boolean isPingOnly() {
        // Only PING counts; setPingOnly(false) sets FULL, replacing any other type set earlier.
        return currentSchedule().getTestType() == TestType.PING;
    }

    @Override
    public boolean isRunning() {
        // Reports false while unavailable, without asking the queue.
        if (!isAvailable()) { return false; }
        return testRunner.getTestQueue().isRunning();
    }

    @Override
    public boolean isTestLoopCountEnabled() {
        return currentSchedule().isMaxCountEnabled();
    }

    @Override
    public boolean isTestLoopMinDistanceEnabled() {
        return currentSchedule().isMinDistanceEnabled();
    }

    @Override
    public boolean isTestLoopStarted() {
        if (!isAvailable()) { return false; }
        return scheduler.isStarted();
    }

    @Override
    public void registerTestView(ViewGroup view) {
        testRegistry.addReceiver(activityTracker.createViewGroupOverlay(view));
    }

    @Override
    public boolean run() {
        // Starts a one-off test of the local schedule's type; false when unavailable, busy, or the
        // start is refused.
        return hasTest(schedule.getTestType());
    }

    @Override
    public boolean run(JSONObject test, TestParams userTags, boolean spewResults) {
        return runTest(test, userTags, spewResults) != null;
    }

    @Override
    public void setPingOnly(boolean enabled) {
        schedule.setTestType(enabled ? TestType.PING : TestType.FULL);
    }

    @Override
    public void setRunTestType(RunTestType type) {
        schedule.setTestType(toTestType(type));
    }

    @Override
    public void setTestLoopCount(int count) {
        schedule.setMaxCount(count);
    }

    @Override
    public void setTestLoopCountEnabled(boolean enabled) {
        schedule.setMaxCountEnabled(enabled);
    }

    @Override
    public void setTestLoopInterval(int seconds) {
        // Converts seconds to milliseconds in long arithmetic: 30 becomes 30000, and 3000000
        // becomes 3000000000 without the int overflow that seconds * 1000 would produce;
        // getTestLoopInterval then returns the millisecond value.
        schedule.setInterval(seconds * 1000L);
    }

    @Override
    public void setTestLoopMinDistance(int meters) {
        schedule.setMinDistance(meters);
    }

    @Override
    public void setTestLoopMinDistanceEnabled(boolean enabled) {
        schedule.setMinDistanceEnabled(enabled);
    }

    @Override
    public boolean startTestLoop() {
        if (!isAvailable()) { return false; }
        // A second start while a loop runs is refused with false, leaving the active schedule in
        // place.
        if (scheduler.isStarted()) {return false;}

        // The loop gets a schedule built through a builder seeded with the local settings; the
        // getters then read the scheduler's schedule via currentSchedule.
        scheduler.start(new TestScheduleBuilder(schedule).build());
        return true;
    }

    @Override
    public void stop() {
        // Cancels through the runner with no availability check, unlike the other controls.
        testRunner.cancel();
    }

    @Override
    public void stopTestLoop() {
        // Also returns early when unavailable, since isTestLoopStarted reports false then.
        if (!isTestLoopStarted()) { return; }

        scheduler.stop();
    }

    @Override
    public void unregisterTestView(ViewGroup view) {
        // Removal passes a newly created overlay for the view, not the one made in
        // registerTestView.
        testRegistry.removeReceiver(activityTracker.createViewGroupOverlay(view));
    }
}
