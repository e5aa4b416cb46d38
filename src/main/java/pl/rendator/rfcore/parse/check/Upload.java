/*
 * Stores an upload speed test and builds the runnable upload task from the assigned target. toTest
 * sets the target's upload port and the stored post length as the upload size.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.ParseProperty.IntegerProperty;
import pl.rendator.rfcore.tests.UploadConfig;

@ParseClassName("Upload")
public class Upload extends BaseParseSpeedTest<UploadConfig>
{
	public static final String PARSE_CLASS_NAME = "Upload";

	private final IntegerProperty postLengthProp = new IntegerProperty(this, "postLength");

	public static ValueSource<Upload> createFactory()
	{
		return BaseParseTest.createTestFactory(Upload.class, PARSE_CLASS_NAME);
	}

	/**
	 * Queries by the class name and returns plain Parse objects.
	 */
	public static ParseQuery<ParseObject> getQuery()
	{
		return ParseQuery.getQuery(PARSE_CLASS_NAME);
	}

	/**
	 * Returns a query typed to this subclass for callers that need Upload objects.
	 */
	public static ParseQuery<Upload> getUploadQuery()
	{
		return ParseQuery.getQuery(Upload.class);
	}

	/**
	 * A target must be assigned first, since the task comes from it.
	 */
	@Override
	public UploadConfig createTest()
	{
		return getTarget().getUploadTest();
	}

	public int getPostLength()
	{
		return postLengthProp.getValue();
	}

	@Override
	public BaseParseTest.TestType2 getType() {

		return BaseParseTest.TestType2.UPLOAD;
	}

	public void setPostLength(Integer postLength) {
		postLengthProp.setValue(postLength);
	}

	@Override
	public void toTest(UploadConfig test)
	{
		super.toTest(test);

		test.setPort(getTarget().getUploadPort());
		// The stored post length is unboxed here, so it must be set before toTest.
		test.setUploadSize(getPostLength());
	}
}
