/*
 * Mutable description of how tests are run: the test type, the interval between tests, an optional
 * count limit, an optional minimum distance, an optional start time and an optional repeat period.
 * Instances come only from TestScheduleBuilder, whose build() raises the interval and distance to
 * their minimums. getNextIterationTime computes when the next run is due from the start time and
 * repeat period, and getNextSchedule copies the schedule with its start moved to that time.
 * ScheduleTask is a Runnable that carries the schedule it belongs to.
 */
package pl.rendator.rfcore.scheduler;

import java.util.Date;

import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class TestSchedule {

    /**
     * Floors applied by build(); a requested interval or distance below these is raised to them.
     */
    private static final long MIN_TEST_INTERVAL_MS = 15000L;
    private static final long MIN_TEST_DISTANCE_M = 1;

    private static final long DEFAULT_TEST_COUNT = 100;
    private static final long DEFAULT_TEST_INTERVAL_MS = 300000L;
    private static final long DEFAULT_TEST_MIN_DISTANCE_M = 100;

    private long interval;
    private long maxCount;
    private boolean maxCountEnabled;
    private long minDistance;
    private boolean minDistanceEnabled;
    private long startAt;
    private long repeatInterval;
    private boolean startAtEnabled;

    /**
     * Unlike the other settings this field has no setter, so only the builder can turn repeating
     * on.
     */
    private final boolean repeatEnabled;
    private TestType testType;

    private TestSchedule(long interval,
                         long maxCount,
                         boolean maxCountEnabled,
                         long minDistance,
                         boolean minDistanceEnabled,
                         long startAt,
                         boolean startAtEnabled,
                         long repeatInterval,
                         boolean repeatEnabled,
                         TestType testType) {
        this.interval = interval;
        this.maxCount = maxCount;
        this.maxCountEnabled = maxCountEnabled;
        this.minDistance = minDistance;
        this.minDistanceEnabled = minDistanceEnabled;
        this.startAt = startAt;
        this.startAtEnabled = startAtEnabled;
        this.repeatInterval = repeatInterval;
        this.repeatEnabled = repeatEnabled;
        this.testType = testType;
    }

    /**
     * Without an enabled start time, or without an active repeat, the next run is due right away.
     */
    private boolean startNextIterationImmediately() {
        return !isStartAtEnabled() || !hasNextIteration();
    }

    public long getInterval() {
        return interval;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public long getMinDistance() {
        return minDistance;
    }

    public long getNextIterationTime() {
        long now = new Date().getTime();
         if (startNextIterationImmediately()){
            return now;
        }
        if (getStartAt() > now) {
            return getStartAt();
        }
        // This line is reached only with repeatInterval > 0, since the early return covers the
        // other case. Example: startAt 1000, repeat 300 and now 1700 give (700 / 300) + 1 = 3 and
        // a result of 1900, the first slot after now. At now 1600 exactly it also gives 1900,
        // skipping the slot equal to now.
        long iterationNo = (now - getStartAt()) / getRepeatInterval() + 1L;
        return getStartAt() + iterationNo * getRepeatInterval();
    }

    @SuppressWarnings("WeakerAccess")
    public TestSchedule getNextSchedule() {
        if (!hasNextIteration()) {
            return null;
        }
        TestSchedule testSchedule = new TestScheduleBuilder(this).build();
        testSchedule.setStartAtEnabled(true);
        testSchedule.setStartAt(getNextIterationTime());
        return testSchedule;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public long getStartAt() {
        return startAt;
    }

    public TestType getTestType() {
        return testType;
    }

    public boolean hasNextIteration() {
        return isRepeatEnabled() && repeatInterval > 0;
    }

    /**
     * True once the count limit is enabled and maxCount has reached zero or below; without the
     * limit the loop never reports finished.
     */
    public boolean isLoopFinished() {
        return isMaxCountEnabled() && getMaxCount() <= 0;
    }

    public boolean isMaxCountEnabled() {
        return maxCountEnabled;
    }

    public boolean isMinDistanceEnabled() {
        return minDistanceEnabled;
    }

    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public boolean isStartAtEnabled() {
        return startAtEnabled;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    public void setMaxCountEnabled(boolean maxCountEnabled) {
        this.maxCountEnabled = maxCountEnabled;
    }

    public void setMinDistance(long minDistance) {
        this.minDistance = minDistance;
    }

    public void setMinDistanceEnabled(boolean minDistanceEnabled) {
        this.minDistanceEnabled = minDistanceEnabled;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public void setStartAtEnabled(boolean startAtEnabled) {
        this.startAtEnabled = startAtEnabled;
    }

    public void setTestType(TestType testType) {
        this.testType = testType;
    }

    /**
     * setSchedule returns the schedule it replaced, or null on the first call.
     */
    public abstract static class ScheduleTask implements Runnable {
        private TestSchedule schedule;

        public TestSchedule getSchedule() {
            return schedule;
        }

        public TestSchedule setSchedule(TestSchedule schedule) {
            TestSchedule old = this.schedule;
            this.schedule = schedule;
            return old;
        }
    }


    public static class TestScheduleBuilder {
        private long interval = DEFAULT_TEST_INTERVAL_MS;
        private long maxCount = DEFAULT_TEST_COUNT;
        private boolean maxCountEnabled = false;
        private long minDistance = DEFAULT_TEST_MIN_DISTANCE_M;
        private boolean minDistanceEnabled = false;
        /**
         * The default start is the time the builder was created, not when build() runs.
         */
        private long startAt = new Date().getTime();
        private boolean startAtEnabled = false;
        private long repeatInterval = 0;
        private boolean repeatEnabled = false;
        private boolean reserved = false;
        private TestType testType = TestType.PING;

        public TestScheduleBuilder() {
        }

        /**
         * A null schedule leaves every default in place, matching the no-argument constructor.
         */
        public TestScheduleBuilder(TestSchedule schedule) {
            if (schedule == null) {
                return;
            }
            interval = schedule.interval;
            maxCount = schedule.maxCount;
            maxCountEnabled = schedule.maxCountEnabled;
            minDistance = schedule.minDistance;
            minDistanceEnabled = schedule.minDistanceEnabled;
            startAt = schedule.startAt;
            startAtEnabled = schedule.startAtEnabled;
            repeatInterval = schedule.repeatInterval;
            repeatEnabled = schedule.repeatEnabled;
            testType = schedule.testType;

        }

        public TestScheduleBuilder withInterval(int interval) {
            this.interval = interval;
            return this;
        }

        /**
         * The with-methods for count, distance, start and repeat also switch the matching flag on.
         */
        public TestScheduleBuilder withMaxCount(int maxCount) {
            this.maxCount = maxCount;
            this.maxCountEnabled = true;
            return this;
        }

        public TestScheduleBuilder withMinDistance(int minDistance) {
            this.minDistance = minDistance;
            this.minDistanceEnabled = true;
            return this;
        }

        public TestScheduleBuilder withStartAt(long startAt) {
            this.startAt = startAt;
            this.startAtEnabled = true;
            return this;
        }

        public TestScheduleBuilder withRepeatInterval(long repeatInterval) {
            this.repeatInterval = repeatInterval;
            this.repeatEnabled = true;
            return this;
        }

        public TestScheduleBuilder withTestType(TestType testType) {
            this.testType = testType;
            return this;
        }

        /**
         * Example: withInterval(5000) builds a 15000 ms interval and withMinDistance(0) builds a
         * distance of 1; count, start and repeat pass through unchanged.
         */
        public TestSchedule build() {
            return new TestSchedule(
                    Math.max(MIN_TEST_INTERVAL_MS, interval), maxCount, maxCountEnabled, Math.max(MIN_TEST_DISTANCE_M, minDistance), minDistanceEnabled, startAt, startAtEnabled, repeatInterval, repeatEnabled, testType);
        }
    }
}
