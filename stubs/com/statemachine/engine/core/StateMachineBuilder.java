// Stand-in: adapter for stateless4j's StateMachineConfig under the name StateMachineBuilder that StreamingTest imports.
package com.statemachine.engine.core;

import com.github.oxo42.stateless4j.StateConfiguration;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.statemachine.engine.core.delegates.Callback;
import com.statemachine.engine.core.delegates.Transition;
import com.statemachine.engine.core.triggers.TriggerKey;

public class StateMachineBuilder<S, E> {
    private final StateMachineConfig<S, E> config = new StateMachineConfig<>();

    StateMachineConfig<S, E> config() {
        return config;
    }

    public StateConfig<S, E> configure(S state) {
        return new StateConfig<>(config.configure(state));
    }

    /** Adapter for stateless4j's StateConfiguration; the caller only chains on it. */
    public static final class StateConfig<S, E> {
        private final StateConfiguration<S, E> target;

        StateConfig(StateConfiguration<S, E> target) {
            this.target = target;
        }

        public StateConfig<S, E> permit(E event, S destination) {
            target.permit(event, destination);
            return this;
        }

        public <A> StateConfig<S, E> permitDynamic(TriggerKey<A, S, E> trigger, Transition<A, S> destination) {
            target.permitDynamic(trigger, destination::apply);
            return this;
        }

        public StateConfig<S, E> substateOf(S superstate) {
            target.substateOf(superstate);
            return this;
        }

        public StateConfig<S, E> onEntry(Callback action) {
            target.onEntry(action::invoke);
            return this;
        }

        public StateConfig<S, E> onExit(Callback action) {
            target.onExit(action::invoke);
            return this;
        }
    }
}
