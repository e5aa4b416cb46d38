/*
 * Stores a download speed test and builds the runnable task for it from the assigned target. The
 * target supplies both the task and the port, and the stored file name becomes the task's name.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.ParseProperty.StringProperty;
import pl.rendator.rfcore.tests.NamedTask;

@ParseClassName("Download")
public class Download extends BaseParseSpeedTest<NamedTask>
{
	public static final String PARSE_CLASS_NAME = "Download";


	private final StringProperty fileProp = new StringProperty(this, "file");

	public static ValueSource<Download> createFactory()
	{
		return BaseParseTest.createTestFactory(Download.class, PARSE_CLASS_NAME);
	}

	/**
	 * Gives a query typed to this subclass, while getQuery below queries the same class name as
	 * plain Parse objects.
	 */
	public static ParseQuery<Download> getDownloadQuery()
	{
		return ParseQuery.getQuery(Download.class);
	}

	public static ParseQuery<ParseObject> getQuery()
	{
		return ParseQuery.getQuery(PARSE_CLASS_NAME);
	}

	/**
	 * A target must be assigned before this is called, since the task comes from it.
	 */
	@Override
	public NamedTask createTest()
	{
		return getTarget().getDownloadTest();
	}

	public String getFile() {

		return fileProp.getValue();
	}

	@Override
	public BaseParseTest.TestType2 getType() {

		return BaseParseTest.TestType2.DOWNLOAD;
	}

	public void setFile(String file) {

		fileProp.setValue(file);
	}

	@Override
	public void toTest(NamedTask test)
	{
		super.toTest(test);

		// The port comes from the target, not from stored fields, so the same record can run
		// against any target.
		test.setPort(getTarget().getDownloadPort());
		test.setName(getFile());
	}
}
