// Stand-in: stateless4j's Action2 (unhandled-trigger action: state, trigger) under the name c that Scheduler2 and LocationProvider use.
package com.a.a.a.b;

public interface c<S, T> {
    void a(S state, T trigger);
}
