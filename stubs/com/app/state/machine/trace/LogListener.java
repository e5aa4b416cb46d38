// Stand-in: log listener (tag, text) under the name LogListener that GsmService imports; stateless4j has none, so StateMachine calls it.
package com.app.state.machine.trace;

public interface LogListener {
    void log(String tag, String content);
}
