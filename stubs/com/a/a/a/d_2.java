// Stand-in: adapter for stateless4j's StateMachineConfig under the name d_2 that Scheduler2 and LocationProvider import.
package com.a.a.a;

import com.a.a.a.b.a_2;
import com.a.a.a.b.d;
import com.a.a.a.b.f;
import com.github.oxo42.stateless4j.StateConfiguration;
import com.github.oxo42.stateless4j.StateMachineConfig;

public class d_2<S, T> {
    private final StateMachineConfig<S, T> config = new StateMachineConfig<>();

    StateMachineConfig<S, T> config() {
        return config;
    }

    /** configure(state) */
    public StateConfig<S, T> c(S state) {
        return new StateConfig<>(config.configure(state));
    }

    /** Adapter for stateless4j's StateConfiguration; the caller only chains on it. */
    public static final class StateConfig<S, T> {
        private final StateConfiguration<S, T> target;

        StateConfig(StateConfiguration<S, T> target) {
            this.target = target;
        }

        /** permit(trigger, destination) */
        public StateConfig<S, T> a(T trigger, S destination) {
            target.permit(trigger, destination);
            return this;
        }

        /** permitReentryIf(trigger, guard) */
        public StateConfig<S, T> a(T trigger, f guard) {
            target.permitReentryIf(trigger, guard::a);
            return this;
        }

        /** permitDynamic(trigger, destinationSupplier) */
        public StateConfig<S, T> a(T trigger, d<S> destination) {
            target.permitDynamic(trigger, destination::a);
            return this;
        }

        /** permitDynamicIf(trigger, destinationSupplier, guard) */
        public StateConfig<S, T> a(T trigger, d<S> destination, f guard) {
            target.permitDynamicIf(trigger, destination::a, guard::a);
            return this;
        }

        /** permitDynamic(parameterisedTrigger, destinationFunction) */
        public <A> StateConfig<S, T> a(com.a.a.a.e.e<A, S, T> trigger, com.a.a.a.b.e<A, S> destination) {
            target.permitDynamic(trigger, destination::a);
            return this;
        }

        /** onEntryFrom(parameterisedTrigger, action, argumentClass) */
        public <A> StateConfig<S, T> a(com.a.a.a.e.e<A, S, T> trigger, com.a.a.a.b.b<A> action, Class<A> argumentClass) {
            target.onEntryFrom(trigger, action::a, argumentClass);
            return this;
        }

        /** onEntry(action) */
        public StateConfig<S, T> a(a_2 action) {
            target.onEntry(action::a);
            return this;
        }

        /** onExit(action) */
        public StateConfig<S, T> b(a_2 action) {
            target.onExit(action::a);
            return this;
        }

        /** substateOf(superstate) */
        public StateConfig<S, T> b(S superstate) {
            target.substateOf(superstate);
            return this;
        }
    }
}
