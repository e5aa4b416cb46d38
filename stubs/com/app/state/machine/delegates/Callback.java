// Stand-in: stateless4j's Action (entry/exit action) under the name Callback that GsmService imports.
package com.app.state.machine.delegates;

public interface Callback {
    void invoke();
}
