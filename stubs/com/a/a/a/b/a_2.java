// Stand-in: stateless4j's Action (no-argument entry/exit action) under the name a_2 that Scheduler2 and LocationProvider use.
package com.a.a.a.b;

public interface a_2 {
    void a();
}
