/*
 * Adds setters for a target address and a port to the controllable task contract.
 */
package pl.rendator.rfcore.tests;

public interface Configurable extends ControllableTask {
    public void setPort(int port);

    public void setTarget(String targetUrl);
}
