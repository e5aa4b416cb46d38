/*
 * A yes/no check; with the default isSatisfied, an implementation that overrides nothing always
 * passes.
 */
package pl.rendator.rfcore.parse.live;

public interface Condition {
    default boolean isSatisfied() {
        return true;
    }
}
