/*
 * Stores the settings and results of a latency test run against the assigned target. toTest turns
 * the stored count and timing settings into a transfer-stats task on the target's latency port.
 * fromTest copies the task's measured values into the stored results and adds its samples to the
 * end info. The getters return primitives, so each property they read needs a stored value.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.ParseProperty.DoubleProperty;
import pl.rendator.rfcore.parse.ParseProperty.JsonObjectProperty;
import pl.rendator.rfcore.parse.ParseProperty.LongProperty;
import pl.rendator.rfcore.parse.ParseProperty.IntegerProperty;
import pl.rendator.rfcore.tests.TransferStats;

@ParseClassName("Latency")
public class Latency extends BaseTargetTest<TransferStats> {

	public static final String PARSE_CLASS_NAME = "Latency";

	/**
	 * The step time, step timeout and timeout are stored in whole units and multiplied by 1000
	 * when passed to the task.
	 */
	private final IntegerProperty stepTimeoutProp = new IntegerProperty(this, "stepTimeout");

	private final IntegerProperty stepTimeProp = new IntegerProperty(this, "stepTime");

	private final IntegerProperty countProp = new IntegerProperty(this, "count");

	private final IntegerProperty timeoutProp = new IntegerProperty(this, "timeout");

	private final IntegerProperty sentProp = new IntegerProperty(this, "sent");

	private final IntegerProperty receivedProp = new IntegerProperty(this, "received");

	private final DoubleProperty rttAvgProp = new DoubleProperty(this, "rttAvg");

	private final LongProperty rttMinProp = new LongProperty(this, "rttMin");

	private final LongProperty rttMaxProp = new LongProperty(this, "rttMax");

	private final DoubleProperty rttStdDevProp = new DoubleProperty(this, "rttStdDev");

	/**
	 * Counts for each latency threshold, filled only by fromTest through the private setters.
	 */
	private final IntegerProperty th50msProp = new IntegerProperty(this, "th50ms");

	private final IntegerProperty th30msProp = new IntegerProperty(this, "th30ms");

	private final IntegerProperty th200msProp = new IntegerProperty(this, "th200ms");

	private final IntegerProperty th150msProp = new IntegerProperty(this, "th150ms");

	private final JsonObjectProperty startInfoProp = new JsonObjectProperty(this, "startInfo");
	
	/**
	 * The threshold setters are private, so these values can change only from a finished test.
	 */
	private void setThreshold30ms(int th30ms)
	{
		th30msProp.setValue(Integer.valueOf(th30ms));
	}

	private void setRttStdDev(Double rttStdDev)
	{
		rttStdDevProp.setValue(rttStdDev);
	}

	private void setSent(Integer sent)
	{
		sentProp.setValue(sent);
	}

	private void setRttMin(Long rttMin)
	{
		rttMinProp.setValue(rttMin);
	}

	private void setThreshold50ms(int th50ms)
	{
		th50msProp.setValue(Integer.valueOf(th50ms));
	}

	private void setReceived(Integer received)
	{
		receivedProp.setValue(received);
	}

	private void setRttMax(Long rttMax)
	{
		rttMaxProp.setValue(rttMax);
	}
	
	private void setThreshold150ms(int th150ms)
	{
		th150msProp.setValue(Integer.valueOf(th150ms));
	}

	public static ValueSource<Latency> createFactory()
	{
		return BaseParseTest.createTestFactory(Latency.class, PARSE_CLASS_NAME);
	}

	private void setThreshold200ms(int th200ms)
	{
		th200msProp.setValue(Integer.valueOf(th200ms));
	}

	@Override
	public TransferStats createTest()
	{
		return getTarget().getLatencyTest();
	}

	@Override
	public void fromTest(TransferStats test)
	{
		super.fromTest(test);

		setSent(Integer.valueOf(test.getBytesRead()));
		setReceived(test.getBufferSize());
		setRttMin(test.getElapsedTime());
		setRttMax(test.getWarmupTime());
		setRttAvg(test.getThroughput());
		setRttStdDev(test.getAverageRate());
		setThreshold30ms(test.getThreadCount());
		setThreshold50ms(test.getPort());
		setThreshold150ms(test.getSocketBufferSize());
		setThreshold200ms(test.getMaxBytes());
		// Passes the current end info together with the test's samples to prepareExtraInfo and
		// stores the value it returns.
		setEndInfo(prepareExtraInfo(getEndInfo(), test.getSamples()));
	}

	public int getCount() {

		return countProp.getValue();
	}

	public int getReceived() {

		return receivedProp.getValue();
	}

	public double getRttAvg() {

		return rttAvgProp.getValue();
	}

	public long getRttMax() {

		return rttMaxProp.getValue();
	}

	public Long getRttMin() {

		return rttMinProp.getValue();
	}

	public double getRttStdDev() {

		return rttStdDevProp.getValue();
	}

	public int getSent() {

		return sentProp.getValue();
	}
	
	public int getStepTime() {

		return stepTimeProp.getValue();
	}

	public int getStepTimeout() {

		return stepTimeoutProp.getValue();
	}

	public int getThreshold150ms() {

		return th150msProp.getValue();
	}

	public int getThreshold200ms() {

		return th200msProp.getValue();
	}

	public int getThreshold30ms() {

		return th30msProp.getValue();
	}

	public int getThreshold50ms() {

		return th50msProp.getValue();
	}

	public int getTimeout() {

		return timeoutProp.getValue();
	}
	
	@Override
	public BaseParseTest.TestType2 getType() {

		return BaseParseTest.TestType2.LATENCY;
	}
	public void setCount(Integer count) {

		countProp.setValue(count);
	}

	public void setRttAvg(Double rttAvg) {

		rttAvgProp.setValue(rttAvg);
	}

	public void setStepTime(Integer stepTime) {

		stepTimeProp.setValue(stepTime);
	}

	public void setStepTimeout(Integer stepTimeout) {

		stepTimeoutProp.setValue(stepTimeout);
	}
	
	public void setTimeout(Integer timeout) {

		timeoutProp.setValue(timeout);
	}

	/**
	 * The port must come from the target, so a target must be set before this runs.
	 */
	@Override
	public void toTest(TransferStats test)
	{
		super.toTest(test);

		test.setPort(getTarget().getLatencyPort());
		
		// The stored count is used as the number of samples.
		test.setSampleSize(getCount());
		// A stored step time of 5 becomes 5000 on the task.
		test.setWarmupBytes(getStepTime() * 1000);
		test.setWarmupTime(getStepTimeout() * 1000);
		// A stored timeout of 10 becomes 10000, widened to long for the task.
		test.setElapsedTime((long) (getTimeout() * 1000));
	}
}
