/*
 * Gathers seven integer quality scores, one per test kind plus a composite, through chained
 * setters and passes them to the TestQuality constructor in build(). Scores never set stay at
 * Java's int default of 0, so an unset score cannot be told apart from a real 0.
 */
package pl.rendator.sdk.v2.impl;

import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestQualityBuilder {
    private int latencyQuality;

    private int downloadQuality;

    private int uploadQuality;

    private int streamingQuality;

    private int youtubeQuality;

    private int vkontakteQuality;

    private int compositeQuality;

    public ISpeedtestManager.TestQuality build() {
        // All seven arguments are int, so a swapped pair still compiles. The order here is
        // latency, download, upload, streaming, youtube, vkontakte, composite, and it must match
        // the constructor.
        return new ISpeedtestManager.TestQuality(latencyQuality, downloadQuality, uploadQuality, streamingQuality, youtubeQuality, vkontakteQuality, compositeQuality);
    }

    public TestQualityBuilder setLatencyQuality(int latencyQuality) {
        this.latencyQuality = latencyQuality;

        return this;
    }

    public TestQualityBuilder setDownloadQuality(int downloadQuality) {
        this.downloadQuality = downloadQuality;

        return this;
    }

    public TestQualityBuilder setUploadQuality(int uploadQuality) {
        this.uploadQuality = uploadQuality;

        return this;
    }

    public TestQualityBuilder setStreamingQuality(int streamingQuality) {
        this.streamingQuality = streamingQuality;

        return this;
    }

    public TestQualityBuilder setYoutubeQuality(int youtubeQuality) {
        this.youtubeQuality = youtubeQuality;

        return this;
    }

    public TestQualityBuilder setVkontakteQuality(int vkontakteQuality) {
        this.vkontakteQuality = vkontakteQuality;

        return this;
    }

    public TestQualityBuilder setCompositeQuality(int compositeQuality) {
        this.compositeQuality = compositeQuality;

        return this;
    }
}
