/*
 * Declares the v1 speedtest operations. It starts one run, either the default run or one described
 * by a JSON test with TestParams tags, and stops a running test. It also configures and drives a
 * repeating test loop and attaches or detaches the ViewGroup that shows video tests.
 */
package pl.rendator.sdk.v1;

import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;

import pl.rendator.sdk.RunTestType;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;

/**
 * v1 speedtest entry points: single runs, the test loop settings and the view that shows video
 * tests.
 */
public interface ISpeedtestManager {

    RunTestType getRunTestType();
    long getTestLoopCount();
    long getTestLoopInterval();
    long getTestLoopMinDistance();
    TestType getTestType(Intent data);
    boolean isPingOnly();
    boolean isRunning();
    /**
     * The loop's count limit and minimum-distance limit each have an enabled flag that is set
     * apart from the limit's value.
     */
    boolean isTestLoopCountEnabled();
    boolean isTestLoopMinDistanceEnabled();
    boolean isTestLoopStarted();
    void registerTestView(ViewGroup view);
    boolean run();
    boolean run(JSONObject test, TestParams userTags, boolean spewResults);
    void setPingOnly(boolean enabled);
    void setRunTestType(RunTestType type);
    void setTestLoopCount(int count);
    void setTestLoopCountEnabled(boolean enabled);
    /**
     * The setters take an int, but the matching getters return a long.
     */
    void setTestLoopInterval(int seconds);
    void setTestLoopMinDistance(int meters);
    void setTestLoopMinDistanceEnabled(boolean enabled);
    boolean startTestLoop();
    void stop();
    void stopTestLoop();
    void unregisterTestView(ViewGroup view);
}
