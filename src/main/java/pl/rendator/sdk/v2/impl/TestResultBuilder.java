/*
 * Accumulates per-measurement values and flags plus an overall error state, reasons and message,
 * then passes all nine to the TestResult constructor in build(); setters may be called in any
 * order.
 */
package pl.rendator.sdk.v2.impl;

import java.util.EnumSet;

import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v2.ISpeedtestManager;

/**
 * Builder for TestResult. Ping and speeds are boxed so an unset value stays null rather than 0;
 * every error flag starts false.
 */
public class TestResultBuilder {
    private Double ping;

    private boolean pingError = false;

    private Double download;

    private boolean downloadError = false;

    private Double upload;

    private boolean uploadError = false;

    /**
     * Set independently of pingError, downloadError and uploadError, since build() does not derive
     * it from them. A caller that sets a metric flag must also set this if the whole result should
     * count as failed.
     */
    private boolean error;

    /**
     * Left null unless setReasons is called, and build() then passes null rather than an empty
     * set.
     */
    private EnumSet<Reason> reasons;

    private String errorMessage;

    public ISpeedtestManager.TestResult build() {
        return new ISpeedtestManager.TestResult(ping, pingError, download, downloadError, upload, uploadError, error, reasons, errorMessage);
    }

    public TestResultBuilder setPing(Double ping) {
        this.ping = ping;

        return this;
    }

    public TestResultBuilder setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;

        return this;
    }

    public TestResultBuilder setReasons(EnumSet<Reason> reasons) {
        // Keeps the caller's set itself, so changing that set before build() changes what build()
        // hands on.
        this.reasons = reasons;

        return this;
    }

    public TestResultBuilder setPingError(boolean pingError) {
        this.pingError = pingError;

        return this;
    }

    public TestResultBuilder setDownload(Double download) {
        this.download = download;

        return this;
    }

    public TestResultBuilder setDownloadError(boolean downloadError) {
        this.downloadError = downloadError;

        return this;
    }

    public TestResultBuilder setUpload(Double upload) {
        this.upload = upload;

        return this;
    }

    public TestResultBuilder setUploadError(boolean uploadError) {
        this.uploadError = uploadError;

        return this;
    }

    public TestResultBuilder setError(boolean error) {
        this.error = error;

        return this;
    }
}
