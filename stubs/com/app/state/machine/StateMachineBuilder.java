// Stand-in: adapter for stateless4j's StateMachineConfig under the name StateMachineBuilder that GsmService imports.
package com.app.state.machine;

import com.app.state.machine.delegates.Callback;
import com.app.state.machine.delegates.StateSupplier;
import com.github.oxo42.stateless4j.StateConfiguration;
import com.github.oxo42.stateless4j.StateMachineConfig;

public class StateMachineBuilder<S, E> {
    private final StateMachineConfig<S, E> config = new StateMachineConfig<>();

    StateMachineConfig<S, E> config() {
        return config;
    }

    /** configure(state) */
    public StateConfig<S, E> from(S state) {
        return new StateConfig<>(config.configure(state));
    }

    /** Adapter for stateless4j's StateConfiguration; the caller only chains on it. */
    public static final class StateConfig<S, E> {
        private final StateConfiguration<S, E> target;

        StateConfig(StateConfiguration<S, E> target) {
            this.target = target;
        }

        /** permit(event, destination) */
        public StateConfig<S, E> on(E event, S destination) {
            target.permit(event, destination);
            return this;
        }

        /** permitDynamic(event, destinationSupplier) */
        public StateConfig<S, E> on(E event, StateSupplier<S> destination) {
            target.permitDynamic(event, destination::get);
            return this;
        }

        /** ignore(event) */
        public StateConfig<S, E> on(E event) {
            target.ignore(event);
            return this;
        }

        /** substateOf(superstate) */
        public StateConfig<S, E> fallback(S superstate) {
            target.substateOf(superstate);
            return this;
        }

        /** onEntry(action) */
        public StateConfig<S, E> onEnter(Callback action) {
            target.onEntry(action::invoke);
            return this;
        }

        /** onExit(action) */
        public StateConfig<S, E> onExit(Callback action) {
            target.onExit(action::invoke);
            return this;
        }
    }
}
