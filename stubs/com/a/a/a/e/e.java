// Stand-in: stateless4j's TriggerWithParameters1 under the name e that Scheduler2 and LocationProvider import.
package com.a.a.a.e;

import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;

public class e<A, S, T> extends TriggerWithParameters1<A, S, T> {
    public e(T trigger, Class<A> argumentClass) {
        super(trigger, argumentClass);
    }
}
