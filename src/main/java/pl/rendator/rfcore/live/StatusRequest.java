/*
 * Assembles the field map for one status report. It holds a format version of 4, the current date,
 * the interval, and numeric test and scheduler states. It also holds the id, email and last
 * command id when they are given, plus whatever fields each signal column writes. Null optional
 * arguments are left out instead of being sent as null.
 */
package pl.rendator.rfcore.live;

import java.util.Date;

import pl.rendator.rfcore.e.column.SignalColumn;
import pl.rendator.rfcore.e.column.ValueSetter;
import pl.rendator.rfcore.parse.FieldMap;
import pl.rendator.rfcore.scheduler.Scheduler2;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.rfcore.tests.TaskListener;

public class StatusRequest extends FieldMap {
    public StatusRequest(String userId, String email, int interval, String lastCommandId, TaskListener<?> testQueue, Scheduler2 scheduler, SignalReport signalReport, SignalColumn<?>[] signalColumns) {
        putField("version", 4);
        putField("date", new Date());

        if (userId != null) {
            putField("id", userId);
        }

        // Signal fields are written after the id and before the email and the remaining fields.
        addSignals(signalReport, signalColumns);

        if (email != null) {
            putField("email", email);
        }

        putField("interval", interval);

        if (lastCommandId != null) {
            putField("lastCommandId", lastCommandId);
        }

        // A null queue reports UNKNOWN (0); otherwise a running queue reports TESTING (2) and an
        // idle one IDLE (1).
        TestState testState = testQueue == null ? TestState.UNKNOWN : testQueue.isRunning() ? TestState.TESTING : TestState.IDLE;
        putField("testState", testState.getValue());

        // Same scheme for the scheduler: null gives 0, stopped gives 1, started gives 2.
        SchedulerState schedulerState = scheduler == null ? SchedulerState.UNKNOWN : scheduler.isStarted() ? SchedulerState.STARTED : SchedulerState.STOPPED;
        putField("schedulerState", schedulerState.getValue());
    }

    private void addSignals(SignalReport signalReport, SignalColumn<?>[] signalColumns) {
        // Adds nothing unless both the report and the column array are given. Each column writes
        // its values through the setter, which forwards every typed put to putField under the
        // column's key.
        if (signalReport != null && signalColumns != null) {
            ValueSetter setter = new ValueSetter() {
                @Override
                public void putBoolean(String key, Boolean value) {
                    putField(key, value);
                }

                @Override
                public void putDouble(String key, Double value) {
                    putField(key, value);
                }

                @Override
                public void putInteger(String key, Integer value) {
                    putField(key, value);
                }

                @Override
                public void putLong(String key, Long value) {
                    putField(key, value);
                }

                @Override
                public void putString(String key, String value) {
                    putField(key, value);
                }
            };
            for (SignalColumn<?> column : signalColumns) {
                column.writeTo(signalReport, setter);
            }
        }
    }

    /**
     * The int codes, not the constant names, are what gets sent, so changing a code changes what
     * the server receives.
     */
    private enum SchedulerState {
        UNKNOWN(0), STOPPED(1), STARTED(2);

        private final int value;

        private SchedulerState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private enum TestState {
        UNKNOWN(0), IDLE(1), TESTING(2);

        private final int value;

        private TestState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
