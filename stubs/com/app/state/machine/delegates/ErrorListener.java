// Stand-in: stateless4j's Action2 for onUnhandledTrigger under the name ErrorListener that GsmService imports.
package com.app.state.machine.delegates;

public interface ErrorListener<S, E> {
    void onUnsupportedTrigger(S state, E event);
}
