/*
 * Adds a setter for a name to the transfer configuration contract.
 */
package pl.rendator.rfcore.tests;

public interface NamedTask extends TransferConfig {
    public void setName(String name);
}
