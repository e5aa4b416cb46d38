// Stand-in: stateless4j's Action (entry/exit action) under the name Callback that StreamingTest imports.
package com.statemachine.engine.core.delegates;

public interface Callback {
    void invoke();
}
