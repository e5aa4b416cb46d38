/*
 * Keeps one cached speed-test target and server list, and on each getTarget call decides whether
 * to return the cache or ask TestManager for a new best target. createRequest builds a request
 * carrying either the current server list or the device's location, cell and operator. When a run
 * finishes in DONE, its callback updates cachedTarget, cachedAtMillis, servers and lastLocation.
 */
package pl.rendator.rfcore.speedtest.target;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.location.LocationSnapshot;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.BestTarget;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.cell.CellRecord;
import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.rfcore.task.Task2.Callback;
import pl.rendator.rfcore.task.Task2.TaskState;

@Singleton
public class TargetResolver {
    public static final String TAG = "a";
    /**
     * A distance in meters, compared with LocationSnapshot.distanceTo in needsRefresh.
     */
    private static final float CHANGE_THRESHOLD_METERS = 50000L;
    /**
     * 1,800,000 ms is 30 minutes, the age limit that isCacheFresh checks.
     */
    private static final long VALID_PERIOD_MS = 1800000;
    private final LocationProvider locationProvider;
    private final TestManager fetcher;
    private final CellSignalReporter signalManager;
    private final RemoteConfig context;
    private Target cachedTarget = Target.DEFAULT_TARGET;
    private boolean cacheValid = true;
    /**
     * With 0, isCacheFresh compares against the epoch and reports the cache as stale.
     */
    private long cachedAtMillis = 0;
    private List<List<Target>> servers = Target.SERVERS;
    private boolean serversFetched = false;
    private LocationSnapshot lastLocation = null;

    @Inject
    public TargetResolver(RemoteConfig context, LocationProvider locationProvider, TestManager fetcher,
                          CellSignalReporter signalManager) {
        this.locationProvider = locationProvider;
        this.signalManager = signalManager;
        this.context = context;
        this.fetcher = fetcher;
    }

    private BestTarget createRequest(boolean validTargets, LocationSnapshot location) {
        BestTarget out = ParseUtils.createBestTarget();

        out.setTargetListValid(validTargets);
        // When the flag is true, the request carries only the known server list. Otherwise it
        // carries the location, the operator, and the cell id and LAC when those are not null.
        if (validTargets) {
            out.setTargets(this.servers);
        } else {
            out.setLocation(location);
            CellRecord cellRecord = signalManager.getUploader().getCell();
            if (cellRecord != null) {
                Long cid = cellRecord.getCid().getValue();
                if (cid != null) {
                    out.setCid(cid);
                }

                Integer lac = cellRecord.getLac().getValue();
                if (lac != null) {
                    out.setLac(lac);
                }
            }

            SignalState signalState = signalManager.getUploader().getNetwork();
            if (signalState != null) {
                String operator = signalState.getNetworkOperator().getValue();
                out.setOperator(operator);
            }
        }

        return out;
    }

    private boolean needsRefresh(LocationSnapshot loc) {
        boolean needs;
        // The checks run in order. An invalid cache gives true, and servers never fetched give
        // false. Next, a missing location gives true and a missing previous location gives false.
        // Otherwise the result is whether the device is under 50 km from where the servers were
        // fetched.
        if (!cacheValid) needs = true;
        else if (!serversFetched) needs = false;
        else if (loc == null) needs = true;
        else if (lastLocation == null) needs = false;
        else {
            float distance = loc.distanceTo(lastLocation);
            Logs.info(TAG, "Distance to last location: " + distance);
            needs = distance < CHANGE_THRESHOLD_METERS;
        }
        return needs;
    }

    /**
     * A callback in any state other than DONE leaves the cache untouched; the task completes on
     * DONE, or at once with the cached target when the queue refuses the request.
     */
    private Task<Target> fetchTarget(final boolean validTargets, final LocationSnapshot location) {
        context.getState();
        final TaskCompletionSource task = new TaskCompletionSource();
        boolean started = fetcher.runTest(createRequest(validTargets, location),
            new Callback() {
                public void onResult(TaskState state, BestTarget result) {
                    if (state != TaskState.DONE) {
                        return;
                    }

                    Target best = result.getBestTarget();
                    // Any DONE result marks the cache valid, even when no best target was found.
                    cacheValid = true;
                    // lastLocation changes only together with a fetched server list, so the
                    // distance test measures from where that list was obtained.
                    if (result.getTargetsFetched()) {
                        servers = result.getTargets();
                        serversFetched = true;
                        lastLocation = location;
                    }

                    if (best != null && result.getBestTargetFetched()) {
                        cachedTarget = best;
                        cachedAtMillis = System.currentTimeMillis();
                        Logs.info(TAG, String.format("Best target found: %s", best.getName()));
                    } else {
                        cachedTarget = Target.DEFAULT_TARGET;
                        // Resetting the time to 0 makes isCacheFresh report stale, so the next
                        // getTarget fetches again.
                        cachedAtMillis = 0;
                        Logs.info(TAG, "Best target unknown using default");
                    }

                    task.setResult(cachedTarget);
                }

                @Override
                public void done(TaskState state, Object result) {
                    onResult(state, (BestTarget) result);
                }
            });
        // A refused request never calls back, so the task completes with the cached target.
        if (!started) {
            // trySetResult has no effect if the callback has already completed the task.
            task.trySetResult(cachedTarget);
        }
        return task.getTask();
    }

    private boolean isCacheFresh() {
        if (!cacheValid) {
            // An invalid cache counts as fresh here. needsRefresh also gives true for it, so
            // getTarget returns the cache directly.
            return true;
        } else {
            long now = System.currentTimeMillis();
            // Example: a target cached ten minutes ago gives 600,000 < 1,800,000, so the cache is
            // fresh.
            return now - cachedAtMillis < VALID_PERIOD_MS;
        }
    }

    public Task<Target> getTarget() {
        // Target.init() may run after construction, so the defaults are taken once it has.
        if (cachedTarget == null) cachedTarget = Target.DEFAULT_TARGET;
        if (servers == null) servers = Target.SERVERS;
        LocationSnapshot location = locationProvider.getLastLocation();
        boolean refresh = needsRefresh(location);
        boolean forceUpdate = isCacheFresh();
        // The cache is returned only when both checks are true; otherwise a fetch runs with
        // refresh as its validTargets flag. At first serversFetched is false, so refresh is false
        // and the first call sends location and cell data.
        if (!refresh || !forceUpdate) {
            return fetchTarget(refresh, location);
        } else {
            return Task.forResult(cachedTarget);
        }
    }
}
