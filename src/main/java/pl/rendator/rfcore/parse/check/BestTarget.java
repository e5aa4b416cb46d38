/*
 * Finds the closest measurement server among candidate targets and stores that result as a Parse
 * object. execute fetches candidate groups from the "targetsMulti" cloud function, built from
 * location and cell values, unless the list was marked valid. It falls back to Target.SERVERS when
 * the fetch fails or returns nothing. toTest hands the groups to the composite test through
 * TargetResults, which runs one group at a time and moves to the next only while no test in the
 * current group has succeeded. fromTest then picks the successful target with the lowest measured
 * value and writes a readable summary.
 */
package pl.rendator.rfcore.parse.check;

import androidx.core.util.Pair;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.location.LocationSnapshot;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.ParseProperty;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.tests.CompositeTest;
import pl.rendator.rfcore.tests.RateMeasurable;

@ParseClassName("BestTarget")
public class BestTarget extends BaseParseTest<CompositeTest<RateMeasurable>>
{
	public static final String PARSE_CLASS_NAME = "BestTarget";

	private final ParseProperty.TargetProperty bestTargetValue = new ParseProperty.TargetProperty(this, "bestTarget");

	/**
	 * The value -1 is kept when no target succeeded.
	 */
	private final ParseProperty.DoubleProperty bestDistanceValue = new ParseProperty.DoubleProperty(new ParseProperty.DefaultValueHolder(Double.valueOf(-1d)), this, "bestDistance");

	/**
	 * lac and cid use -1 as "not set" and are then left out of the cloud call.
	 */
	private final ParseProperty.IntegerProperty lacValue = new ParseProperty.IntegerProperty(new ParseProperty.DefaultValueHolder(Integer.valueOf(-1)), this, "lac");;

	private final ParseProperty.IntegerProperty cidValue = new ParseProperty.IntegerProperty(new ParseProperty.DefaultValueHolder(Integer.valueOf(-1)), this, "cid");

	/**
	 * Created by toTest and read by fromTest, so fromTest does nothing unless toTest attached
	 * targets first.
	 */
	private TargetResults currentResults;

	private final ParseProperty.StringProperty operatorValue = new ParseProperty.StringProperty(this, "operator");

	/**
	 * Outer list holds groups in the order they are tried; inner lists hold the targets of one
	 * group.
	 */
	private List<List<Target>> targets = null;

	/**
	 * When true, execute keeps the current targets and skips the cloud fetch.
	 */
	private boolean targetListValid = false;

	private LocationSnapshot location = null;

	/**
	 * False when the targets came from the Target.SERVERS fallback rather than from the cloud.
	 */
	private boolean targetsFetched = false;

	/**
	 * True only after fromTest found at least one successful target.
	 */
	private boolean bestTargetFetched = false;

	/**
	 * Set by execute under the object lock; afterwards setTargets ignores new lists.
	 */
	private boolean executed = false;
	
	private String info = "";

	private void storeTargets(List<List<Target>> targets, boolean fetched)
	{
		this.targets = targets;
		targetsFetched = fetched;
	}
	
	private void attachTargets(CompositeTest<RateMeasurable> compositeTest, List<List<Target>> targets)
	{
		if (null != targets) {
			currentResults = new TargetResults(targets);
			compositeTest.setSubtests(currentResults);
		}
	}

	/**
	 * Marks the targets as not fetched so callers can tell fallback servers from cloud results.
	 */
	private void fallbackToServers()
	{
		storeTargets(Target.SERVERS, false);
	}

	public static ValueSource<BestTarget> createFactory()
	{
		return BaseParseTest.createTestFactory(BestTarget.class, PARSE_CLASS_NAME);
	}

	private void fetchTargets()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The location is copied to a local first, so a concurrent setLocation cannot change it
		// between the null check and its use.
		params.put("version", 2);
		LocationSnapshot loc = location;
		if (null != loc) {
			params.put("longitude", loc.getLongitude());
			params.put("latitude", loc.getLatitude());
			params.put("accuracy", loc.getAccuracy());
		}
		if (lacValue.getValue() != -1) {
			params.put("lac", lacValue.getValue());
		}
		if (cidValue.getValue() != -1) {
			params.put("cid", cidValue.getValue());
		}
		if (operatorValue.getValue() != null) {
			params.put("operator", operatorValue.getValue());
		}
		try {
			// The cloud call's result is treated as a list of groups of Parse objects, and each
			// object is cast to Target.
			@SuppressWarnings("unchecked")
			List<List<ParseObject>> result = (List<List<ParseObject>>) ParseUtils.callCloudFunction("targetsMulti", params, 10000);
			if (result != null && result.size() > 0) {
				Logs.debug(TAG, "Fetched targets:  " + result.size());
				List<List<Target>> targets = new ArrayList<List<Target>>();
				for (List<ParseObject> list : result) {
					List<Target> group = new ArrayList<Target>();
					targets.add(group);
					for (ParseObject obj : list) {
						
						// Null entries are skipped, but a group left empty is still kept in its
						// place.
						if (obj == null) {
							continue;
						}
						Target target = (Target) obj;
						target.refreshFromObject(); // fetch data
						group.add(target);
					}
				}
				if (targets.size() > 0) {
					storeTargets(targets, true);
					return;
				}
			} else {
				Logs.warn("Fetched zero targets!");
			}
			// Reached when the cloud returned null or no groups.
			fallbackToServers();
		} catch (Exception e) {
			Logs.error(TAG, "Fetching targets failed: " + Logs.messageOf(e));
			// Any failure, including a failed cast of the result, also ends in the fallback list.
			fallbackToServers();
		}
	}

	@Override
	public CompositeTest<RateMeasurable> createTest()
	{
		return new CompositeTest<RateMeasurable>();
	}

	@Override
	public void execute()
	{

		// Fetching happens before the lock, so it can run at the same time as setTargets.
		if (!targetListValid) {
			fetchTargets();
		}

		synchronized (this) {
			executed = true;
		}

		// Uses the base readiness check, not this class's override, which always reports ready.
		if (super.isReady()) {
			super.execute();
		} else {
			Logs.error(TAG, "Multitest not ready");
		}
	}

	@Override
	public void fromTest(CompositeTest<RateMeasurable> test)
	{
		super.fromTest(test);

		if (null == currentResults) {
			// no targets were attached to the test
			return;
		}

		// A successful result replaces the best one when none is stored yet or its value is lower,
		// so the lowest value wins.
		double bestDistance = -1d;
		Target bestTarget = null;
		bestTargetFetched = false;
		StringBuilder sb = new StringBuilder();
		for (Pair<Target, RateMeasurable> result : currentResults.getResults()) {
			
			if (result == null) {
				continue;
			}
			Target target = result.first;
			RateMeasurable distance = result.second;
			
			sb.append(target.getName()).append(": ");
			// The value is read before the success check, but it is used only for successful
			// results.
			double ping = result.second.getThroughput();
			if (!distance.isSuccessful()) {
				sb.append("ERR - ").append(distance.getErrorMessage()).append("\n");
				continue;
			}
			if (ping < 0) {
				sb.append("ERR - Ping < 0\n");
				continue;
			}
			// The value is divided by 1,000,000 for display, so 25,000,000 prints as "25.00 ms".
			sb.append(String.format("%.2f ms\n", ping / (1000*1000)));
			if (!bestTargetFetched || bestDistance > ping) {
				bestTargetFetched = true;
				bestTarget = target;
				bestDistance = ping;
			}
		}

		// With no successful result the stored target is null and the distance is -1.
		bestTargetValue.setValue(bestTarget);
		bestDistanceValue.setValue(Double.valueOf(bestDistance));
		info = sb.toString();
	}

	public Target getBestTarget() {

		return bestTargetValue.getValue();
	}

	public boolean getBestTargetFetched()
	{
		return bestTargetFetched;
	}
	
	public String getInfo() {

		return info;
	}

	public List<List<Target>> getTargets() {

		return targets;
	}

	public boolean getTargetsFetched()
	{
		return targetsFetched;
	}

	@Override
	public BaseParseTest.TestType2 getType() {

		return BaseParseTest.TestType2.BEST_TARGET;
	}

	/**
	 * Always ready, because execute falls back to built-in servers when no targets can be fetched.
	 */
	@Override
	public boolean isReady() {

		return true;
	}

	public void setCid(long cid) {

		cidValue.setValue(Integer.valueOf((int) cid));
	}

	public void setLac(int lac) {

		lacValue.setValue(Integer.valueOf(lac));
	}

	public void setLocation(LocationSnapshot location)
	{
		this.location = location;
	}

	public void setOperator(String operator) {

		operatorValue.setValue(operator);
	}

	public void setTargetListValid(boolean targetListValid)
	{
		this.targetListValid = targetListValid;
	}


	/**
	 * Has no effect after execute has started, so the list handed to the test cannot be swapped
	 * from another thread once it runs.
	 */
	public synchronized void setTargets(List<List<Target>> targets)
	{
		if (executed) {
			return;
		}
		this.targets = targets;
	}
	

	/**
	 * Must run before fromTest; a null target list leaves the test without subtests.
	 */
	@Override
	public void toTest(CompositeTest<RateMeasurable> test)
	{
		super.toTest(test);
		attachTargets(test, targets);
	}

	/**
	 * Iterates the distance tests of the targets group by group and records each target with its
	 * test. results holds only the current group, because moving to a new group clears it, so
	 * after iteration it holds the last group that ran.
	 */
	private static class TargetResults implements Iterable<RateMeasurable>
	{
		private final List<List<Target>> targets;
		private final List<Pair<Target, RateMeasurable>> results;

		public TargetResults(List<List<Target>> targets) {
			this.targets = targets;
			results = new ArrayList<Pair<Target,RateMeasurable>>();
		}

		public List<Pair<Target, RateMeasurable>> getResults()
		{
			return results;
		}

		public Iterator<RateMeasurable> iterator() {

			return new Iterator<RateMeasurable>() {

				private final Iterator<List<Target>> target1st = targets.iterator();
				private Iterator<Target> target2nd = null;

				// Checks the tests handed out from the current group, so a group with at least one
				// success ends iteration.
				private boolean anySuccessful()
				{
					for (Pair<Target, RateMeasurable> result : results) {
						if (result.second.isSuccessful()) {
							return true;
						}
					}
					return false;
				}


				// Skips empty groups and clears results for each group it enters; returns false
				// once all groups are used up.
				private boolean advanceGroup()
				{
					while (target1st.hasNext()) {
						results.clear();
						target2nd = target1st.next().iterator();
						if (target2nd.hasNext()) {
							return true;
						}
					}
					return false;
				}


				// Opens the first non-empty group on the first call, so next works even when
				// hasNext was not called first.
				public RateMeasurable nextResult() {

					if (target2nd == null || !target2nd.hasNext()) {
						// move to next group until it is not empty 
						if (!advanceGroup()) {
							throw new NoSuchElementException();
						}
					}

					Target target = target2nd.next();
					RateMeasurable result = target.getDistanceTest();
					// The pair is recorded before the test is returned, so fromTest can later
					// match each measurement to its target.
					results.add(new Pair<Target, RateMeasurable>(target, result));
					return result;
				}

				// With groups [[A,B],[C]], both A and B are handed out; if either succeeds
				// iteration stops there, and otherwise C is tried next.
				@Override
				public boolean hasNext()
				{
					if (target2nd != null && target2nd.hasNext()) {
						// iterate over current group if there is anything
						return true;
					}
					if (anySuccessful()) {
						// last group should be ok  -> finish iteration
						return false;
					}

					// try to fill current group with something
					return advanceGroup();
				}

				public RateMeasurable next() {

					return nextResult();
				}

				public void remove() {
					throw new UnsupportedOperationException();
				}

			};
		}
	}
}
