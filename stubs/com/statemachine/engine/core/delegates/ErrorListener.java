// Stand-in: stateless4j's Action2 for onUnhandledTrigger under the name ErrorListener that StreamingTest imports.
package com.statemachine.engine.core.delegates;

public interface ErrorListener<S, E> {
    void onUnhandledTrigger(S state, E event);
}
