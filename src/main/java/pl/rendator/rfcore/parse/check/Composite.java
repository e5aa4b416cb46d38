/*
 * Runs several tests as one group and gives each one a shared server target, a link back to this
 * composite and its place in the creation order. The target lives in a ServerTargetHolder and is
 * applied when each subtest is created, not afterwards. The download, latency and upload getters
 * return the subtest of that class, if one was created.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.target.ServerTargetHolder;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.tests.ControllableTask;

@ParseClassName("Composite")
public class Composite extends
		BaseMultiTest<BaseMultiTest.MultiTestTask<BaseParseTest<? extends ControllableTask>>, BaseParseTest<? extends ControllableTask>> implements TargetAware
{
	public static final String PARSE_CLASS_NAME = "Composite";

	/**
	 * Shared by all subtests that are TargetAware; a target set after a subtest is created does
	 * not reach that subtest.
	 */
	private final ServerTargetHolder targetHolder = new ServerTargetHolder(this);

	public static ValueSource<Composite> createFactory()
	{
		return createDefaultMultiFactory(Composite.class, "Composite");
	}

	@Override
	public MultiTestTask createTest()
	{
		return new MultiTestTask();
	}

	/**
	 * Looks up the created subtest by class, in the same way as getLatency and getUpload.
	 */
	public Download getDownload()
	{
		return getParseTest(Download.class);
	}

	public Latency getLatency()
	{
		return getParseTest(Latency.class);
	}

	public String getServerName()
	{
		return targetHolder.getServerName();
	}

	public Target getTarget()
	{
		return targetHolder.getTarget();
	}

	@Override
	public BaseParseTest.TestType2 getType()
	{
		return BaseParseTest.TestType2.COMPOSITE;
	}

	public Upload getUpload()
	{
		return getParseTest(Upload.class);
	}

	@Override
	public boolean setTarget(Target target)
	{
		return targetHolder.setTarget(target);
	}

	/**
	 * Proxy test creator that uses the default one and associates server and order with the
	 * created test.
	 * @param defaultTestCreator The test creator to proxy.
	 */
	@Override
	public void setTestCreator(TestCreator<BaseParseTest<? extends ControllableTask>> defaultTestCreator)
	{
		// Whatever creator is passed in is wrapped, so every test made through this composite gets
		// the extra setup below.
		super.setTestCreator(new DelegatingTestCreator<BaseParseTest<? extends ControllableTask>>(defaultTestCreator) {

			@Override
			public BaseParseTest<? extends ControllableTask> createTest(TestType type)
			{
				BaseParseTest<? extends ControllableTask> test = super.createTest(type);
				// A type the wrapped creator cannot make returns null without changing the
				// composite.
				if (test == null) {
					return null;
				}
				// Only tests that accept a target get one; the others get just the composite link
				// and order.
				if (test instanceof TargetAware) {
					((TargetAware)test).setTarget(targetHolder.getTarget());
				}
				test.setCompositeId(Composite.this);
				// Order counts from 1: with two tests already created, the new one gets order 3.
				test.setCompositeOrder(Composite.this.getCreatedTests().size() + 1);
				return test;
			}			
		});
	}
}
