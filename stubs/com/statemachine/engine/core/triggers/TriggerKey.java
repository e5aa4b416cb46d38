// Stand-in: stateless4j's TriggerWithParameters1 under the name TriggerKey that StreamingTest imports.
package com.statemachine.engine.core.triggers;

import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;

public class TriggerKey<A, S, E> extends TriggerWithParameters1<A, S, E> {
    public TriggerKey(E event, Class<A> argumentClass) {
        super(event, argumentClass);
    }
}
