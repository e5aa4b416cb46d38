// Stand-in: stateless4j's Func2 (destination from a trigger parameter) under the name Transition that StreamingTest imports.
package com.statemachine.engine.core.delegates;

public interface Transition<A, S> {
    S apply(A argument);
}
