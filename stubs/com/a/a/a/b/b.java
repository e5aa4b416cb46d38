// Stand-in: stateless4j's Action1 (one-argument action) under the name b that LocationProvider uses.
package com.a.a.a.b;

public interface b<A> {
    void a(A arg);
}
