/*
 * Stores the settings and results of a transfer speed test as integer properties of a parse test.
 * toTest pushes the stored limits, thread count, chunk size and the in-memory buffer size onto a
 * TransferConfig before the run. fromTest reads the measured times, byte counts, score, bitrate
 * range and threshold percentages back into properties. getSpeed reports the live score while the
 * test runs and the stored one otherwise.
 */
package pl.rendator.rfcore.parse.check;

import pl.rendator.rfcore.parse.ParseProperty.IntegerProperty;
import pl.rendator.rfcore.tests.PlaybackStats;
import pl.rendator.rfcore.tests.TransferConfig;

public abstract class BaseParseSpeedTest<T extends TransferConfig> extends
 BaseTargetTest<T> {

    /**
     * Settings read by toTest. fromTest later overwrites chunk with the buffer size the test
     * reports.
     */
    private final IntegerProperty threadCountProp = new IntegerProperty(this, "threadCount");
    private final IntegerProperty chunkProp = new IntegerProperty(this, "chunk");

    /**
     * Limits for the warmup phase and the main transfer, passed on as the test's warmup and
     * transfer bytes and time.
     */
    private final IntegerProperty prepareMaxBytesProp = new IntegerProperty(this, "prepareMaxBytes");
    private final IntegerProperty prepareMaxTimeProp = new IntegerProperty(this, "prepareMaxTime");
    private final IntegerProperty testMaxBytesProp = new IntegerProperty(this, "testMaxBytes");
    private final IntegerProperty testMaxTimeProp = new IntegerProperty(this, "testMaxTime");

    /**
     * Measured values written by fromTest. The prepare pair comes from the warmup elapsed time and
     * bytes read, and the test pair from elapsed microseconds and total bytes.
     */
    private final IntegerProperty prepareBytesProp = new IntegerProperty(this, "prepareBytes");
    private final IntegerProperty prepareTimeProp = new IntegerProperty(this, "prepareTime");
    private final IntegerProperty testBytesProp = new IntegerProperty(this, "testBytes");
    private final IntegerProperty testTimeProp = new IntegerProperty(this, "testTime");

    /**
     * The score and the highest and lowest session bitrate, written by fromTest or the public
     * setters.
     */
    private final IntegerProperty speedProp = new IntegerProperty(this, "speed");
    private final IntegerProperty speedMaxProp = new IntegerProperty(this, "speedMax");
    private final IntegerProperty speedMinProp = new IntegerProperty(this, "speedMin");

    /**
     * Percentages taken from the session statistics, one per stored key, all filled in by
     * fromTest.
     */
    private final IntegerProperty threshold64kbpsProp = new IntegerProperty(this, "th64kbps");
    private final IntegerProperty threshold1mbpsProp = new IntegerProperty(this, "th1mbps");
    private final IntegerProperty threshold1_5mbpsProp = new IntegerProperty(this, "th1_5mbps");
    private final IntegerProperty threshold2mbpsProp = new IntegerProperty(this, "th2mbps");
    private final IntegerProperty threshold6mbpsProp = new IntegerProperty(this, "th6mbps");
    private final IntegerProperty threshold18mbpsProp = new IntegerProperty(this, "th18mbps");

    /**
     * A plain field rather than a keyed property. It is 0 unless setDesideredBufferSize was
     * called, and toTest passes it as the socket buffer size.
     */
    private int desiredBufferSize;


    private void applyThreshold64kbps(int val) {
        threshold64kbpsProp.setValue(val);
    }


    private void setSpeed(Integer speed) {
        speedProp.setValue(speed);
    }

    private void applyThreshold1mbps(int val) {
        threshold1mbpsProp.setValue(val);
    }

    private void applyThreshold1_5mbps(int val) {
        threshold1_5mbpsProp.setValue(val);
    }

    private void applyThreshold2mbps(int val) {
        threshold2mbpsProp.setValue(val);
    }



    private void applyThreshold6mbps(int val) {
        threshold6mbpsProp.setValue(val);
    }

    private void applyThreshold18mbps(int val) {
        threshold18mbpsProp.setValue(val);
    }



    /**
     * The base copy runs first, then the measured properties are overwritten from the test. The
     * session stats are used without a null check, so the test must supply them.
     */
    @Override
    public void fromTest(T test) {
        super.fromTest(test);
        setPrepareTime(test.getWarmupElapsed());
        setPrepareBytes(test.getBytesRead());

        setTestTime(test.getElapsedMicros());
        setTestBytes(test.getTotalBytes());

        setSpeed(test.getScore());
        PlaybackStats stats = test.getSession();

        setSpeedMax(stats.getMaxBitrate());
        setSpeedMin(stats.getMinBitrate());

        setChunk(test.getBufferSize());

        // Each stored key takes the percentage for the matching getter, for example "th64kbps"
        // takes getPercentAbove8000.
        applyThreshold64kbps(stats.getPercentAbove8000());
        applyThreshold1mbps(stats.getPercentAbove125000());
        applyThreshold1_5mbps(stats.getPercentAbove187500());
        applyThreshold2mbps(stats.getPercentAbove250000());
        applyThreshold6mbps(stats.getPercentAbove750000());
        applyThreshold18mbps(stats.getPercentAbove2250000());

        // The end info is replaced with one built from the current end info and the session
        // samples.
        setEndInfo(prepareExtraInfo(getEndInfo(), stats.getSamples()));

    }


    public int getChunk() {
        return chunkProp.getValue();
    }


    public int getPrepareBytes() {
        return prepareBytesProp.getValue();
    }

    public int getPrepareMaxBytes() {
        return prepareMaxBytesProp.getValue();
    }

    public int getPrepareMaxTime() {
        return prepareMaxTimeProp.getValue();
    }

    public int getPrepareTime() {
        return prepareTimeProp.getValue();
    }

    /**
     * While the state is STARTED and the test reports ready, the live score is returned without
     * being stored. Otherwise, including after the run, the value saved by fromTest is returned.
     */
    public int getSpeed() {
        if (getState() == TestState.STARTED) {
            T test = getTest();
            if(test != null && test.isReady())
                return getTest().getScore();
        }
        return speedProp.getValue();
    }


    public Integer getSpeedMax() {
        return speedMaxProp.getValue();
    }

    public int getTestBytes() {
        return testBytesProp.getValue();
    }

    public int getTestMaxBytes() {
        return testMaxBytesProp.getValue();
    }

    public int getTestMaxTime() {
        return testMaxTimeProp.getValue();
    }

    public int getTestTime() {
        return testTimeProp.getValue();
    }

    public int getThreadCount() {
        return threadCountProp.getValue();
    }


    public int getThreshold18mbps() {
        return threshold18mbpsProp.getValue();
    }

    public int getThreshold1_5mbps() {
        return threshold1_5mbpsProp.getValue();
    }

    public int getThreshold1mbps() {
        return threshold1mbpsProp.getValue();
    }

    public int getThreshold2mbps() {
        return threshold2mbpsProp.getValue();
    }

    public int getThreshold64kbps() {
        return threshold64kbpsProp.getValue();
    }

    public int getThreshold6mbps() {
        return threshold6mbpsProp.getValue();
    }

    /**
     * fromTest replaces this with the test's own buffer size, so a value set before the run does
     * not survive it.
     */
    public void setChunk(Integer chunk) {
        chunkProp.setValue(chunk);
    }

    /**
     * Only read by the next toTest call, so changing it does not affect a test already configured.
     */
    public void setDesideredBufferSize(int desideredBufferSize) {
        this.desiredBufferSize = desideredBufferSize;
    }


    public void setPrepareBytes(Integer prepareBytes) {
        prepareBytesProp.setValue(prepareBytes);
    }

    public void setPrepareMaxBytes(Integer prepareMaxBytes) {
        prepareMaxBytesProp.setValue(prepareMaxBytes);
    }

    public void setPrepareMaxTime(Integer prepareMaxTime) {
        prepareMaxTimeProp.setValue(prepareMaxTime);
    }

    public void setPrepareTime(Integer prepareTime) {
        prepareTimeProp.setValue(prepareTime);
    }



    public void setSpeedMax(Integer speedMax) {
        speedMaxProp.setValue(speedMax);
    }

    public void setSpeedMin(Integer speedMin) {
        speedMinProp.setValue(speedMin);
    }

    public void setTestBytes(Integer testBytes) {
        testBytesProp.setValue(testBytes);
    }

    public void setTestMaxBytes(Integer testMaxBytes) {
        testMaxBytesProp.setValue(testMaxBytes);
    }

    public void setTestMaxTime(Integer testMaxTime) {
        testMaxTimeProp.setValue(testMaxTime);
    }

    public void setTestTime(Integer testTime) {
        testTimeProp.setValue(testTime);
    }

    public void setThreadCount(Integer threadCount) {
        threadCountProp.setValue(threadCount);
    }


    /**
     * After the base setup, each stored limit is copied onto the test under its transfer name, and
     * the unstored desiredBufferSize goes in as the socket buffer size.
     */
    @Override
    public void toTest(T test) {
        super.toTest(test);
        test.setThreadCount(getThreadCount());
        test.setWarmupBytes(getPrepareMaxBytes());
        test.setWarmupTime(getPrepareMaxTime());
        test.setTransferBytes(getTestMaxBytes());
        test.setTransferTime(getTestMaxTime());
        test.setBufferSize(getChunk());
        test.setSocketBufferSize(desiredBufferSize);
    }
}
