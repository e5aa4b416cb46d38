// Stand-in: adapter for stateless4j's StateMachine under the name c_2 that Scheduler2 and LocationProvider import.
package com.a.a.a;

import com.a.a.a.b.b;
import com.a.a.a.b.c;
import com.a.a.a.b.d;
import com.a.a.a.e.e;
import com.github.oxo42.stateless4j.StateMachine;

public class c_2<S, T> {
    private static final String TAG = "StateMachine";

    private final StateMachine<S, T> machine;
    /** State storage used when the caller supplies no accessor/mutator pair. */
    private S state;
    /** Trigger being fired, named in the transition log line. */
    private T firing;
    private com.a.a.a.c.a_2 logListener;

    public c_2(S initialState, d_2<S, T> config) {
        this(initialState, null, null, config);
    }

    /** StateMachine(initialState, stateAccessor, stateMutator, config) */
    public c_2(S initialState, final d<S> stateAccessor, final b<S> stateMutator, d_2<S, T> config) {
        machine = new StateMachine<>(initialState,
                () -> stateAccessor != null ? stateAccessor.a() : state,
                destination -> {
                    S source = stateAccessor != null ? stateAccessor.a() : state;
                    if (stateMutator != null) {
                        stateMutator.a(destination);
                    } else {
                        state = destination;
                    }
                    log("Transition " + source + " -> " + destination + " on " + firing);
                },
                config.config());
    }

    /** onUnhandledTrigger(action) */
    public void a(final c<S, T> unhandledTriggerListener) {
        machine.onUnhandledTrigger(unhandledTriggerListener::a);
    }

    /** Installs the log listener called on each fire and transition. */
    public void a(com.a.a.a.c.a_2 listener) {
        this.logListener = listener;
    }

    /** fire(trigger) */
    public void a(T trigger) {
        T previous = firing;
        firing = trigger;
        try {
            log("Fire " + trigger + " in state " + machine.getState());
            machine.fire(trigger);
        } finally {
            firing = previous;
        }
    }

    /** fire(parameterisedTrigger, argument) */
    public <A> void a(e<A, S, T> trigger, A argument) {
        T previous = firing;
        firing = trigger.getTrigger();
        try {
            log("Fire " + trigger.getTrigger() + " with parameter in state " + machine.getState());
            machine.fire(trigger, argument);
        } finally {
            firing = previous;
        }
    }

    /** isInState(state), true for substates too */
    public boolean b(S state) {
        return machine.isInState(state);
    }

    private void log(String message) {
        com.a.a.a.c.a_2 listener = logListener;
        if (listener != null) {
            listener.a(TAG, message);
        }
    }
}
