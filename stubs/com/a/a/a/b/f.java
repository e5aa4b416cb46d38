// Stand-in: stateless4j's FuncBoolean (guard) under the name f that Scheduler2 and LocationProvider import.
package com.a.a.a.b;

public interface f {
    boolean a();
}
