// Stand-in: stateless4j's Func (supplier) under the name d that Scheduler2 and LocationProvider import.
package com.a.a.a.b;

public interface d<R> {
    R a();
}
