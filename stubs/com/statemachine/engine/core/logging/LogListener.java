// Stand-in: log listener (tag, text) under the name LogListener that StreamingTest imports; stateless4j has none, so StateMachine calls it.
package com.statemachine.engine.core.logging;

public interface LogListener {
    void log(String tag, String message);
}
