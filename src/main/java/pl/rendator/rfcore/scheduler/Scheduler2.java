/*
 * Runs a repeating test loop as a state machine whose triggers are always posted as tasks to the
 * injected taskScheduler rather than fired inline. start posts a START carrying a TestSchedule,
 * and timerTask, nextTask and timeoutTask then move the machine between waiting for the interval,
 * waiting for the device to move a minimum distance, and running one test through TestManager. A
 * run ends with DONE, from the test callback or a failed start, or with TIMEOUT; onScheduleFired
 * then counts the run and either arms the next timer or stops the loop. currentSchedule,
 * runningSchedule and lastLocation are shared by these callbacks. The started flag and the
 * schedule as JSON are kept in SharedPreferences so that the constructor can resume a started
 * loop.
 */
package pl.rendator.rfcore.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.a.a.a.b.d;
import com.a.a.a.b.f;
import com.a.a.a.c_2;
import com.a.a.a.d_2;
import com.a.a.a.e.e;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.location.LocationSnapshot;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestTrigger;

@Singleton
public class Scheduler2 {
    public static final String TAG = "c";

    /**
     * Typed triggers that carry a TestSchedule into the handler; START, DONE and TIMEOUT need the
     * schedule, while the other triggers are fired bare through fire.
     */
    private final e<TestSchedule, State, Trigger> startTrigger = new e<>(Trigger.START, TestSchedule.class);
    private final e<TestSchedule, State, Trigger> doneTrigger = new e<>(Trigger.DONE, TestSchedule.class);
    private final e<TestSchedule, State, Trigger> timeoutTrigger = new e<>(Trigger.TIMEOUT, TestSchedule.class);

    /**
     * 600 * 1000 = 600 000, which is ten minutes when read as milliseconds; a run still going
     * after this long is ended with TIMEOUT.
     */
    private final int timeoutMillis = 600 * 1000;

    private final c_2<State, Trigger> stateMachine;
    private final Scheduler taskScheduler;
    private final TestManager testRunner;
    private final LocalBroadcastManager broadcastManager;
    private final LocationProvider locationProvider;
    private final SharedPreferences preferences;
    private final ParseTemplate templateFactory;
    private final TestSchedule.ScheduleTask timeoutTask;
    private final TestSchedule.ScheduleTask timerTask;
    private final TestSchedule.ScheduleTask nextTask;

    /**
     * Schedule picked up by the latest timer or next-iteration task; it is cleared on each entry
     * into WAITING_FOR_TIMER and guards the TIMER transitions.
     */
    private TestSchedule currentSchedule;
    private TestSchedule pendingSchedule;
    /**
     * Schedule of the test in flight; onScheduleFired nulls it so that a late onDone from that run
     * no longer matches and fires nothing.
     */
    private TestSchedule runningSchedule;
    private BroadcastReceiver locationReceiver;
    /**
     * Location recorded when the last test started; null means no distance check, so the first run
     * after start never waits for movement.
     */
    private LocationSnapshot lastLocation;

    @Inject
    public Scheduler2(final TestManager testRunner, final LocalBroadcastManager broadcastManager,
                      final LocationProvider locationProvider, final SharedPreferences preferences,
                      @Named("MAIN") final Scheduler taskScheduler,
                      ParseTemplate templateFactory
    ) {
        timeoutTask = new TestSchedule.ScheduleTask() {
            @Override
            public void run() {
                Logs.info(TAG, "Fire timeout runnable");
                // the schedule handed on is the one returned when clearing the task
                fireTrigger(timeoutTrigger, setSchedule(null));
            }
        };

        timerTask = new TestSchedule.ScheduleTask() {
            @Override
            public void run() {
                Logs.info(TAG, "Fire test runnable");
                // setSchedule here is the task's own method; if another schedule is already
                // current, this timer is dropped so it does not overwrite it.
                final TestSchedule schedule = setSchedule(null);
                if (currentSchedule != null) {
                    return;
                }
                currentSchedule = schedule;
                fire(Trigger.TIMER);
            }
        };

        nextTask = new TestSchedule.ScheduleTask() {
            @Override
            public void run() {
                Logs.info(TAG, "Fire next test runnable");
                final TestSchedule schedule = setSchedule(null);
                currentSchedule = schedule;
                // Arms the following iteration before firing TIMER, so the chain of iterations
                // continues even while this one is still running.
                if (schedule.hasNextIteration()) {
                    scheduleNext(schedule.getNextSchedule());
                }
                fire(Trigger.TIMER);
            }
        };

        this.testRunner = testRunner;
        this.broadcastManager = broadcastManager;
        this.locationProvider = locationProvider;
        this.preferences = preferences;
        this.taskScheduler = taskScheduler;
        this.templateFactory = templateFactory;

        // locationWaitState and hasCurrentSchedule are field initializers, which Java runs before
        // this constructor body, so they already exist when the machine is built.
        stateMachine = buildStateMachine();

        fire(Trigger.INIT);
        // A schedule saved as started is resumed; its START is posted after INIT.
        restore();
    }

    private enum State {
        NEW,
        INITIALIZED,
        STARTED,
        WAITING_FOR_TIMER,
        WAITING_FOR_LOCATION,
        RUNNING
    }

    private enum Trigger {
        INIT,
        START,
        TIMER,
        LOCATION,
        DONE,
        STOP,
        TIMEOUT
    }

    /**
     * starts periodic tests based on provided schedule
     */
    public void start(TestSchedule schedule) {
        fireTrigger(startTrigger, schedule);
    }

    public void restore() {
        restoreState();
    }

    /**
     * stops periodic tests
     */
    public void stop() {
        fire(Trigger.STOP);
    }

    public boolean isStarted() {
        return stateMachine.b(State.STARTED);
    }

    /**
     * Returns null while stopped; otherwise prefers the interval timer's schedule, then the
     * next-iteration schedule, skipping any whose loop is finished, and falls back to the schedule
     * given to start.
     */
    public TestSchedule getCurrentSchedule() {
        if (!isStarted()) {
            return null;
        }

        TestSchedule schedule = timerTask.getSchedule();
        if (schedule != null && !schedule.isLoopFinished()) {
            return schedule;
        }

        schedule = nextTask.getSchedule();
        if (schedule != null && !schedule.isLoopFinished()) {
            return schedule;
        }

        return pendingSchedule;
    }

    /**
     * Posting keeps every transition on taskScheduler, so triggers from receivers, test callbacks
     * and public calls are handled one after another in posting order.
     */
    private <T> void fireTrigger(final e<T, State, Trigger> trigger, final T value) {
        taskScheduler.post(new TestSchedule.ScheduleTask() {
            @Override
            public void run() {
                stateMachine.a(trigger, value);
            }
        });
    }

    private void fire(final Trigger trigger) {
        taskScheduler.post(new TestSchedule.ScheduleTask() {
            @Override
            public void run() {
                stateMachine.a(trigger);
            }
        });
    }

    /**
     * The schedule JSON is written only when started is true; a stop writes just the flag, and
     * restoreState ignores any old JSON while the flag is false.
     */
    private void saveState(boolean started, TestSchedule schedule) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("TestScheduler.started", started);
        if (started) {
            String json = schedule != null ? new Gson().toJson(schedule, TestSchedule.class) : "";
            Logs.info(TAG, "Saving " + json);
            editor.putString("TestScheduler.schedule", json);
        }
        editor.apply();
    }


    /**
     * Shared by the DONE and TIMEOUT transitions. Both timeout and interval tasks are cancelled
     * first, so a DONE that wins the race stops the pending TIMEOUT and the reverse.
     */
    private State onScheduleFired(TestSchedule schedule, boolean isTimeout) {
        taskScheduler.cancel(timeoutTask);
        taskScheduler.cancel(timerTask);
        runningSchedule = null;

        // count down the remaining runs
        if (schedule.isMaxCountEnabled()) {
            schedule.setMaxCount(schedule.getMaxCount() - 1);
        }

        // A next iteration that arrived during this run replaces this loop and runs right away.
        if (currentSchedule != null && currentSchedule != schedule) {
            // Posted rather than run here, so the timer task runs as a later task on taskScheduler
            // with the newer schedule.
            timerTask.setSchedule(currentSchedule);
            taskScheduler.post(timerTask);
            return State.WAITING_FOR_TIMER;
        }

        // When another iteration is already queued in nextTask the machine just waits for it; only
        // with nothing queued is the whole loop stopped.
        if (schedule.isLoopFinished()) {
            if (nextTask.getSchedule() != null) {
                return State.WAITING_FOR_TIMER;
            }

            stop();
            return State.INITIALIZED;
        }

        // After a timeout a copy built from the schedule is armed, so the timed-out run's callback
        // no longer holds the object used from here on.
        scheduleTimer(isTimeout
                ? new TestSchedule
                    .TestScheduleBuilder(schedule)
                    .build()
                    : schedule);
        return State.WAITING_FOR_TIMER;
    }

    private void scheduleTimeout(TestSchedule schedule) {
        timeoutTask.setSchedule(schedule);
        taskScheduler.postDelayed(timeoutMillis, timeoutTask);
    }

    private void scheduleTimer(TestSchedule schedule) {
        timerTask.setSchedule(schedule);
        taskScheduler.postDelayed(schedule.getInterval(), timerTask);
    }

    /**
     * Returns false for a null schedule, which keeps the START transition in INITIALIZED.
     * Otherwise it marks the schedule to start at its next iteration time and posts nextTask for
     * that absolute time.
     */
    private boolean scheduleNext(TestSchedule schedule) {
        if (schedule == null) {
            return false;
        }

        long nextTime = schedule.getNextIterationTime();
        schedule.setStartAt(nextTime);
        schedule.setStartAtEnabled(true);

        nextTask.setSchedule(schedule);
        taskScheduler.postAt(nextTime, nextTask);
        return true;
    }

    private c_2<State, Trigger> buildStateMachine() {
        d_2<State, Trigger> builder = new d_2<>();
        builder.c(State.NEW)
                .a(Trigger.INIT, State.INITIALIZED);

        builder.c(State.INITIALIZED)
                .a(startTrigger, new com.a.a.a.b.e<TestSchedule, State>() {
                    @Override
                    public State a(TestSchedule schedule) {
                        // Any tasks left from an earlier loop are cancelled and their schedules
                        // cleared before the new loop is armed.
                        cancelTasks();
                        lastLocation = null;
                        pendingSchedule = schedule;
                        if (!scheduleNext(schedule)) {
                            return State.INITIALIZED;
                        }
                        // The receiver is needed only when a minimum distance is enabled; the
                        // LOCATION trigger it posts is otherwise never produced.
                        if (schedule.isMinDistanceEnabled()) {
                            registerLocationReceiver();
                        }

                        return State.WAITING_FOR_TIMER;
                    }
                });

        builder.c(State.STARTED)
                .a(new com.a.a.a.b.a_2() {
                    @Override
                    public void a() {
                        Logs.info(TAG, "Scheduler started");
                        broadcastStart();
                    }
                })
                .b(new com.a.a.a.b.a_2() {
                    @Override
                    public void a() {
                        // Stopping undoes the start: the receiver goes, all three tasks are
                        // cancelled, and the saved flag is set to false so a later restore does
                        // nothing.
                        unregisterLocationReceiver();
                        cancelTasks();
                        saveState(false, null);
                        Logs.info(TAG, "Scheduler stopped");
                        broadcastStop();
                    }
                })
                .a(Trigger.STOP, State.INITIALIZED);

        builder.c(State.WAITING_FOR_TIMER)
                .b(State.STARTED)
                .a(new com.a.a.a.b.a_2() {
                    @Override
                    public void a() {
                        // Clearing currentSchedule means TIMER is accepted only after a timer or
                        // next task has supplied a fresh schedule.
                        currentSchedule = null;
                        broadcastUpdated();
                        // Saved after the broadcast so the stored schedule is the one
                        // getCurrentSchedule now reports, which a restart resumes through
                        // restoreState.
                        saveState(true, getCurrentSchedule());
                    }
                })
                .a(Trigger.TIMER, locationWaitState, hasCurrentSchedule);

        builder.c(State.WAITING_FOR_LOCATION)
                .b(State.STARTED)
                .a(new com.a.a.a.b.a_2() {
                    @Override
                    public void a() {
                        if (currentSchedule.isMinDistanceEnabled()) {
                            registerLocationReceiver();
                        }
                    }
                })
                .a(Trigger.TIMER, locationWaitState, hasCurrentSchedule)
                .a(Trigger.LOCATION, new d<State>() {
                    @Override
                    public State a() {
                        // Without a fix the machine keeps waiting. For example with a minimum
                        // distance of 100, a move of 40 stays here, while a move of 150 records
                        // the new location and starts the test.
                        LocationSnapshot location = locationProvider.getLastLocation();
                        if (location == null) {
                            return State.WAITING_FOR_LOCATION;
                        }
                        if (lastLocation.distanceTo(location) < currentSchedule.getMinDistance()) {
                            return State.WAITING_FOR_LOCATION;
                        }
                        lastLocation = location;
                        return State.RUNNING;
                    }
                });

        builder.c(State.RUNNING)
                .b(State.STARTED)
                .a(new com.a.a.a.b.a_2() {
                    @Override
                    public void a() {
                        // The local copy is what the callback compares against, so only the run
                        // started here can fire DONE.
                        runningSchedule = currentSchedule;
                        final TestSchedule schedule = runningSchedule;

                        boolean started = testRunner.startWithCallback(
                            (BaseParseTest) templateFactory.createTest(
                                runningSchedule.getTestType(),
                                new TestParams2.TestParamsBuilder().setTrigger(TestTrigger.LOOP).build(),
                                false
                            ),
                            new TestManager.Callback() {
                            @Override
                            public void onDone() {
                                if (schedule == runningSchedule) {
                                    fireTrigger(doneTrigger, runningSchedule);
                                }
                            }
                        });

                        // A test that could not start ends at once with DONE, which still counts
                        // the run and arms the next timer.
                        if (!started) {
                            fireTrigger(doneTrigger, runningSchedule);
                        } else {
                            // The location at test start becomes the baseline for the next
                            // distance check, and the timeout is armed only for a test that really
                            // started.
                            lastLocation = locationProvider.getLastLocation();
                            scheduleTimeout(schedule);
                        }
                    }
                })
                .a(doneTrigger, new com.a.a.a.b.e<TestSchedule, State>() {
                    @Override
                    public State a(TestSchedule schedule) {
                        return onScheduleFired(schedule, false);
                    }
                })
                .a(timeoutTrigger, new com.a.a.a.b.e<TestSchedule, State>() {
                    @Override
                    public State a(TestSchedule schedule) {
                        return onScheduleFired(schedule, true);
                    }
                });

        c_2<State, Trigger> stateMachine = new c_2<>(State.NEW, builder);
        // Logs at debug when a trigger is reported as unsupported in the current state, and the
        // next handler forwards the machine's messages to the info log.
        stateMachine.a(new com.a.a.a.b.c<State, Trigger>() {
            @Override
            public void a(State state, Trigger trigger) {
                Logs.debug(TAG, "State " + state + " does not support trigger " + trigger);
            }
        });
        stateMachine.a(new com.a.a.a.c.a_2() {
            @Override
            public void a(String tag, String message) {
                Logs.info(TAG, message);
            }
        });

        return stateMachine;
    }

    /**
     * Resumes only when the flag is set and JSON is present; malformed JSON is logged and the
     * scheduler stays in INITIALIZED.
     */
    private void restoreState() {
        boolean started = preferences.getBoolean("TestScheduler.started", false);
        if (!started) {
            return;
        }
        String json = preferences.getString("TestScheduler.schedule", null);
        if (json == null) {
            return;
        }
        Gson gson = new Gson();
        try {
            Logs.info(TAG, "Restoring " + json);
            TestSchedule schedule = gson.fromJson(json, TestSchedule.class);
            // Posted after the INIT the constructor posted earlier, so the machine is in
            // INITIALIZED when this START is handled.
            fireTrigger(startTrigger, schedule);
        } catch (final JsonSyntaxException e) {
            Logs.info(TAG, "Loading state failed");
        }
    }

    /**
     * Registers at most one receiver; each "newLocationData" local broadcast then posts a LOCATION
     * trigger.
     */
    private void registerLocationReceiver() {
        if (locationReceiver != null || broadcastManager == null) {
            return;
        }
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fire(Trigger.LOCATION);
            }
        };
        broadcastManager.registerReceiver(locationReceiver, new IntentFilter("newLocationData"));
    }

    private void unregisterLocationReceiver() {
        if (locationReceiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(locationReceiver);
            // Cleared so that a later start can register a new receiver.
            locationReceiver = null;
        }
    }

    /**
     * Used on start and stop. The tasks' schedules are cleared as well as the posts cancelled, so
     * getCurrentSchedule stops reporting them.
     */
    private void cancelTasks() {
        taskScheduler.cancel(timeoutTask);
        taskScheduler.cancel(timerTask);
        taskScheduler.cancel(nextTask);

        timerTask.setSchedule(null);
        nextTask.setSchedule(null);
        timeoutTask.setSchedule(null);
    }

    /**
     * Chooses the target of TIMER: wait for movement only when a baseline location exists and the
     * schedule has a minimum distance, otherwise run at once.
     */
    private final d<State> locationWaitState = new d<State>() {
        @Override
        public State a() {
            return lastLocation != null && currentSchedule.isMinDistanceEnabled()
                    ? State.WAITING_FOR_LOCATION
                    : State.RUNNING;
        }
    };
    /**
     * Guard for TIMER; the trigger is taken only when a timer or next task has set
     * currentSchedule.
     */
    private final f hasCurrentSchedule = new f() {
        @Override
        public boolean a() {
            return currentSchedule != null;
        }
    };

    /**
     * Sent when the machine enters STARTED; broadcastStop and broadcastUpdated send the matching
     * stop and schedule-changed actions on the same local manager.
     */
    public void broadcastStart() {
        Intent starting = new Intent("pl.rendator.sdk.scheduler.START");
        broadcastManager.sendBroadcast(starting);
    }

    public void broadcastStop() {
        Intent stopping = new Intent("pl.rendator.sdk.scheduler.STOP");
        broadcastManager.sendBroadcast(stopping);
    }

    public void broadcastUpdated() {
        Intent updated = new Intent("pl.rendator.sdk.scheduler.UPDATED");
        broadcastManager.sendBroadcast(updated);
    }
}
