/*
 * Runs a set of subtasks one after another on the caller's thread and reports on them as a group.
 * execute marks this task running, resets the started counter, calls each subtask's execute in
 * iteration order and then marks itself done. Success and readiness are worked out by polling
 * every subtask again on each query, so the iterable is walked again every time. A null iterable
 * makes the group neither ready nor successful.
 */
package pl.rendator.rfcore.tests;

import pl.rendator.rfcore.logging.Logs;

public class CompositeTest<T extends ControllableTask> extends StatefulTask {

    private final String tag = CompositeTest.class.getSimpleName();
    private Iterable<T> subtests = null;
    private int startedCount;

    private void runSubtests() {
        if (subtests == null) {
            return;
        }

        for (T subtest : subtests) {
            Logs.info(tag, "Starting subtest: " + subtest);
            // Counted before the subtest runs, so getProgress moves as soon as a subtest begins.
            startedCount++;
            subtest.execute();
        }
    }

    public void setSubtests(Iterable<T> subtests) {
        this.subtests = subtests;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isSuccessful() {
        if (subtests == null) {
            return false;
        }

        // An empty list counts as successful; one null or failed subtest makes the whole fail.
        for (T subtest : subtests) {
            if (subtest == null || !subtest.isSuccessful()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void done() {

    }

    @Override
    public void execute() {
        // Progress restarts at zero on every run, because the counter is reset before any subtest
        // starts.
        markRunning();
        startedCount = 0;
        runSubtests();
        markDone();
    }

    @Override
    public int getProgress() {
        if (subtests == null) {
            return 0;
        }

        // Grows toward 100 but never reaches it: 1 started gives 50, 3 give 75 and 9 give 90,
        // while zero started gives 0.
        return startedCount * 100 / (startedCount + 1);
    }

    @Override
    public boolean isReady() {
        if (subtests == null) {
            return false;
        }

        // Same rule as isSuccessful: empty means ready, any null subtest means not ready.
        for (T subtest : subtests) {
            if (subtest == null || !subtest.isReady()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }
}
