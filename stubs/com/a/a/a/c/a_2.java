// Stand-in: log listener (tag, text) under the name a_2 that Scheduler2 and LocationProvider install; stateless4j has none, so c_2 calls it.
package com.a.a.a.c;

public interface a_2 {
    void a(String tag, String message);
}
