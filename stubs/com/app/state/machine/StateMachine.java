// Stand-in: adapter for stateless4j's StateMachine under the name StateMachine that GsmService imports.
package com.app.state.machine;

import com.app.state.machine.delegates.ErrorListener;
import com.app.state.machine.trace.LogListener;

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
    public void setErrorListener(final ErrorListener<S, E> listener) {
        machine.onUnhandledTrigger(listener::onUnsupportedTrigger);
    }

    /** Installs the log listener called on each trigger and transition. */
    public void setLogListener(LogListener listener) {
        this.logListener = listener;
    }

    /** fire(event) */
    public void trigger(E event) {
        E previous = firing;
        firing = event;
        try {
            log("Trigger " + event + " in state " + machine.getState());
            machine.fire(event);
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
