/*
 * Minimal column contract: a name plus a schema text from describe.
 */
package pl.rendator.rfcore.e.column;

public interface Field2<T> {
    String getName();
    String describe();
}
