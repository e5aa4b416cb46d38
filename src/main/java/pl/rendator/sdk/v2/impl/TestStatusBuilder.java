/*
 * Assembles a snapshot of a running test's status (the test, its event and state, four progress
 * numbers and a result) and passes them to the TestStatus constructor. Event and state start as
 * UNKNOWN and the result starts as a shared empty result, so build() works after any subset of
 * setters.
 */
package pl.rendator.sdk.v2.impl;

import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestStatusBuilder {
    /**
     * Built once when the class loads, with every TestResultBuilder default: null values, false
     * flags, null reasons and message. Every builder that never calls setResult hands on this same
     * instance.
     */
    private static final ISpeedtestManager.TestResult DEFAULT_RESULT = new TestResultBuilder().build();

    private ISpeedtestManager.ITest test;

    private ISpeedtestManager.TestEvent event = ISpeedtestManager.TestEvent.UNKNOWN;

    private ISpeedtestManager.TestState state = ISpeedtestManager.TestState.UNKNOWN;

    /**
     * value, valueMax, progress and overallProgress start null and are passed on as null when not
     * set.
     */
    private Double value;

    private Double overallProgress;

    private Double progress;

    private Double valueMax;

    private ISpeedtestManager.TestResult result = DEFAULT_RESULT;

    public ISpeedtestManager.TestStatus build() {
        // The constructor takes value, valueMax, progress, overallProgress, which differs from the
        // field order here. Match it exactly when editing, since all four are Double.
        return new ISpeedtestManager.TestStatus(test, event, state, value, valueMax, progress, overallProgress, result);
    }

    public TestStatusBuilder setOverallProgress(Double overallProgress) {
        this.overallProgress = overallProgress;

        return this;
    }

    public TestStatusBuilder setProgress(Double progress) {
        this.progress = progress;

        return this;
    }

    public TestStatusBuilder setValue(Double value) {
        this.value = value;

        return this;
    }

    public TestStatusBuilder setValueMax(Double valueMax) {
        this.valueMax = valueMax;

        return this;
    }

    public TestStatusBuilder setTest(ISpeedtestManager.ITest test) {
        this.test = test;

        return this;
    }

    public TestStatusBuilder setEvent(ISpeedtestManager.TestEvent event) {
        this.event = event;

        return this;
    }

    public TestStatusBuilder setResult(ISpeedtestManager.TestResult result) {
        // Passing null replaces the shared default, so build() then gives the status a null
        // result.
        this.result = result;

        return this;
    }

    public TestStatusBuilder setState(ISpeedtestManager.TestState state) {
        this.state = state;
        return this;
    }
}
