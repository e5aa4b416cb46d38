/*
 * Inherits every lookup from PlainReflector unchanged and adds only its constructor.
 */
package pl.rendator.rfcore.n;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DefaultReflector extends PlainReflector {
    @Inject
    public DefaultReflector() {
        org.a.a.f.b("");
    }
}
