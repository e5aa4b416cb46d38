package pl.rendator.sdk.v2.impl;

import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestStatusBuilder {
    /**
     * One shared result built with every field unset. It is the default for all builders, so a
     * status never carries null unless setResult passes null.
     */
    private static final ISpeedtestManager.TestResult DEFAULT_RESULT = new TestResultBuilder().build();

    private ISpeedtestManager.ITest test;

    /**
     * Event and state default to UNKNOWN rather than null.
     */
    private ISpeedtestManager.TestEvent event = ISpeedtestManager.TestEvent.UNKNOWN;

    private ISpeedtestManager.TestState state = ISpeedtestManager.TestState.UNKNOWN;

    private Double downloadSpeed;

    private Double uploadSpeed;

    private Double latency;

    private Double jitter;

    private ISpeedtestManager.TestResult result = DEFAULT_RESULT;

    public ISpeedtestManager.TestStatus build() {
        // The constructor takes download, jitter, latency, upload, which differs from the field
        // order here. Match it exactly when editing, since all four are Double.
        return new ISpeedtestManager.TestStatus(test, event, state, downloadSpeed, jitter, latency, uploadSpeed, result);
    }

    public TestStatusBuilder setUploadSpeed(Double uploadSpeed) {
        this.uploadSpeed = uploadSpeed;

        return this;
    }

    public TestStatusBuilder setLatency(Double latency) {
        this.latency = latency;

        return this;
    }

    public TestStatusBuilder setDownloadSpeed(Double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;

        return this;
    }

    public TestStatusBuilder setJitter(Double jitter) {
        this.jitter = jitter;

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
        this.result = result;

        return this;
    }

    public TestStatusBuilder setState(ISpeedtestManager.TestState state) {
        this.state = state;
        return this;
    }
}
