package pl.rendator.sdk.v2.impl;

import java.util.EnumSet;

import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v2.ISpeedtestManager;

/**
 * Builder for TestResult. Speeds and latency are boxed so an unset value stays null rather than 0;
 * every complete flag starts false.
 */
public class TestResultBuilder {
    private Double downloadSpeed;

    private boolean downloadComplete = false;

    private Double uploadSpeed;

    private boolean uploadComplete = false;

    private Double latency;

    private boolean latencyComplete = false;

    private boolean completed;

    /**
     * Left null when unset, not an empty set. The set is held as given, not copied, so caller
     * changes before build are seen.
     */
    private EnumSet<Reason> reasons;

    private String errorMessage;

    public ISpeedtestManager.TestResult build() {
        // Keep this order in step with the TestResult constructor; the Double/boolean pairs are
        // easy to swap unnoticed.
        return new ISpeedtestManager.TestResult(downloadSpeed, downloadComplete, uploadSpeed, uploadComplete, latency, latencyComplete, completed, reasons, errorMessage);
    }

    public TestResultBuilder setDownloadSpeed(Double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;

        return this;
    }

    public TestResultBuilder setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;

        return this;
    }

    public TestResultBuilder setReasons(EnumSet<Reason> reasons) {
        this.reasons = reasons;

        return this;
    }

    public TestResultBuilder setDownloadComplete(boolean downloadComplete) {
        this.downloadComplete = downloadComplete;

        return this;
    }

    public TestResultBuilder setUploadSpeed(Double uploadSpeed) {
        this.uploadSpeed = uploadSpeed;

        return this;
    }

    public TestResultBuilder setUploadComplete(boolean uploadComplete) {
        this.uploadComplete = uploadComplete;

        return this;
    }

    public TestResultBuilder setLatency(Double latency) {
        this.latency = latency;

        return this;
    }

    public TestResultBuilder setLatencyComplete(boolean latencyComplete) {
        this.latencyComplete = latencyComplete;

        return this;
    }

    public TestResultBuilder setCompleted(boolean completed) {
        this.completed = completed;

        return this;
    }
}
