// Stand-in: stateless4j's Func (dynamic destination) under the name StateSupplier that GsmService imports.
package com.app.state.machine.delegates;

public interface StateSupplier<S> {
    S get();
}
