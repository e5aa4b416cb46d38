// Stand-in: adapter for stateless4j's StateMachine under the name StateMachine that StreamingTest imports.
package com.statemachine.engine.core;

import com.statemachine.engine.core.delegates.ErrorListener;
import com.statemachine.engine.core.logging.LogListener;
import com.statemachine.engine.core.triggers.TriggerKey;

public class StateMachine<S, E> {
    private static final String TAG = "StateMachine";

    private final com.github.oxo42.stateless4j.StateMachine<S, E> machine;
    private S state;
    /** Event being fired, named in the transition log line. */
    private E firing;
    private LogListener logListener;

    public StateMachine(S initialState, StateMachineBuilder<S, E> builder) {
        machine = new com.github.oxo42.stateless4j.StateMachine<>(initialState,
                () -> state,
                destination -> {
                    S source = state;
                    state = destination;
                    log("Transition " + source + " -> " + destination + " on " + firing);
                },
                builder.config());
    }

    /** onUnhandledTrigger(action) */
    public void setUnhandledTriggerListener(final ErrorListener<S, E> listener) {
        machine.onUnhandledTrigger(listener::onUnhandledTrigger);
    }

    /** Installs the log listener called on each fire and transition. */
    public void setLogListener(LogListener listener) {
        this.logListener = listener;
    }

    public void fire(E event) {
        E previous = firing;
        firing = event;
        try {
            log("Fire " + event + " in state " + machine.getState());
            machine.fire(event);
        } finally {
            firing = previous;
        }
    }

    /** fire(parameterisedTrigger, argument) */
    public <A> void fireWithParameter(TriggerKey<A, S, E> trigger, A argument) {
        E previous = firing;
        firing = trigger.getTrigger();
        try {
            log("Fire " + trigger.getTrigger() + " with parameter in state " + machine.getState());
            machine.fire(trigger, argument);
        } finally {
            firing = previous;
        }
    }

    /** isInState(state), true for substates too */
    public boolean isInState(S state) {
        return machine.isInState(state);
    }

    public S getState() {
        return machine.getState();
    }

    private void log(String message) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.log(TAG, message);
        }
    }
}
