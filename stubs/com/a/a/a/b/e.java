// Stand-in: stateless4j's Func2 (one-argument function) under the name e that Scheduler2 and LocationProvider use.
package com.a.a.a.b;

public interface e<A, R> {
    R a(A arg);
}
