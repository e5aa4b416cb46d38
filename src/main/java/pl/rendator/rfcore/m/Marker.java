/*
 * Declares no members; implementing it adds no methods or state.
 */
package pl.rendator.rfcore.m;

public interface Marker {
}
