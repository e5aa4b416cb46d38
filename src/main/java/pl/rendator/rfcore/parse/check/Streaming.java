/*
 * Stores the settings and results of a video streaming test. toTest passes the stream URLs,
 * traffic source and the three time limits to a task obtained from the shared Util instance.
 * fromTest copies buffering bytes and time, played bytes and time, speed and stall count back into
 * stored properties. Quality is stored as its numeric Resolution code and converted back when
 * read.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import java.util.List;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.network.TrafficSource;
import pl.rendator.rfcore.parse.ParseProperty.LongProperty;
import pl.rendator.rfcore.parse.ParseProperty.IntegerProperty;
import pl.rendator.rfcore.parse.ParseProperty.VkontakteProperty;
import pl.rendator.rfcore.parse.ParseProperty.YoutubeProperty;
import pl.rendator.rfcore.tests.StreamingTest;

@ParseClassName("Streaming")
public class Streaming extends BaseParseTest<StreamingTest>
{
	public static final String PARSE_CLASS_NAME = "Streaming";

	/**
	 * Kept only in memory and never stored as a property; it must be set before toTest for the
	 * task to get URLs.
	 */
	private List<String> streamUrls;

	/**
	 * Also kept only in memory and handed to the task as its traffic counter.
	 */
	private TrafficSource networkStats;

	/**
	 * Stored as a setting and used by toTest as the task's time limit.
	 */
	LongProperty playMaxTimeProp = new LongProperty(this, "playMaxTime");
	
	LongProperty preparingMaxTimeProp = new LongProperty(this, "preparingMaxTime");

	IntegerProperty qualityProp = new IntegerProperty(this, "quality");

	LongProperty bufferingMaxTimeProp = new LongProperty(this, "bufferingMaxTime");

	LongProperty bufferingTimeProp = new LongProperty(this, "bufferingTime");

	LongProperty playTimeProp = new LongProperty(this, "playTime");

	LongProperty bufferingBytesProp = new LongProperty(this, "bufferingBytes");
	
	LongProperty playBytesProp = new LongProperty(this, "playBytes");

	IntegerProperty speedProp = new IntegerProperty(this, "speed");
	
	IntegerProperty interruptionsProp = new IntegerProperty(this, "interruptions");

	YoutubeProperty youtubeProp = new YoutubeProperty(this, "youtube");

	VkontakteProperty vkontakteProp = new VkontakteProperty(this, "vkontakte");

	public static ValueSource<Streaming> createFactory() {

		return BaseParseTest.createTestFactory(Streaming.class, PARSE_CLASS_NAME);
	}

	/**
	 * Does not depend on a target, unlike the speed tests.
	 */
	@Override
	public StreamingTest createTest() {

		return Util.instance.getStreamingTest();
	}

	/**
	 * Each measured value is boxed to the property's type before it is stored.
	 */
	@Override
	public void fromTest(StreamingTest test)
	{
		super.fromTest(test);

		bufferingBytesProp.setValue(Long.valueOf(test.getInitialBufferBytes()));
		bufferingTimeProp.setValue(Long.valueOf(test.getStallTime()));
		playBytesProp.setValue(Long.valueOf(test.getTestBytes()));
		playTimeProp.setValue(Long.valueOf(test.getElapsedMs()));
		speedProp.setValue(Integer.valueOf(test.getThroughput()));
		interruptionsProp.setValue(Integer.valueOf(test.getStallCount()));
	}

	public long getBufferingBytes() {

		return bufferingBytesProp.getValue();
	}

	public long getBufferingTime() {

		return bufferingTimeProp.getValue();
	}
	
	public int getInterruptions() {

		return interruptionsProp.getValue();
	}
	
	public long getPlayBytes() {

		return playBytesProp.getValue();
	}

	public long getPlayTime() {

		return playTimeProp.getValue();
	}

	public long getPlaybackMaxTime() {

		return playMaxTimeProp.getValue();
	}

	/**
	 * Rebuilds the Resolution from the stored code, so setQuality and getQuality round-trip
	 * through the integer.
	 */
	public Resolution getQuality() {

		return Resolution.fromCode(qualityProp.getValue());
	}
	public int getSpeed() {

		return speedProp.getValue();
	}

	@Override
	public BaseParseTest.TestType2 getType() {

		return BaseParseTest.TestType2.STREAMING;
	}

	public void setBufferingMaxTime(long bufferingMaxTime)
	{
		this.bufferingMaxTimeProp.setValue(Long.valueOf(bufferingMaxTime));
	}

	public void setNetworkStats(TrafficSource networkStats) {
		
		this.networkStats = networkStats;
	}

	public void setPlaybackMaxTime(long playbackMaxTime) {
		playMaxTimeProp.setValue(Long.valueOf(playbackMaxTime));
	}

	public void setPreparingMaxTime(long preparingMaxTime) {
		preparingMaxTimeProp.setValue(Long.valueOf(preparingMaxTime));
	}

	public void setQuality(Resolution quality) {

		// A null quality is stored as the UNKNOWN code, so the property always holds a code.
		qualityProp.setValue(Integer.valueOf((quality == null ? Resolution.UNKNOWN : quality).getCode()));
	}

	public void setStreamUrls(List<String> streamUrl) {

		streamUrls = streamUrl;
	}

	public void setVkontakte(Vkontakte vkontakte) {

		vkontakteProp.setValue(vkontakte);
	}

	public void setYoutube(Youtube youtube) {

		youtubeProp.setValue(youtube);
	}

	@Override
	public void toTest(StreamingTest test)
	{
		super.toTest(test);
		// The URL list is passed as set; toTest does not copy it.
		test.setUrls(streamUrls);
		test.setTrafficCounter(networkStats);

		// The play, prepare and buffer limits are passed unchanged from their stored properties.
		test.setTimeLimit(playMaxTimeProp.getValue());
		test.setPrepareTimeout(preparingMaxTimeProp.getValue());
		test.setBufferTimeout(bufferingMaxTimeProp.getValue());
	}
}
