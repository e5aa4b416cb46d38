/*
 * Implemented by objects that receive a resolved Target before a test starts.
 */
package pl.rendator.rfcore.parse.check;

import pl.rendator.rfcore.parse.Target;

public interface TargetAware {
    boolean setTarget(Target target);
}
