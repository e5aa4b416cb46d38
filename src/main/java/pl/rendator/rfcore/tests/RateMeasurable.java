/*
 * Adds a throughput getter to the controllable task contract.
 */
package pl.rendator.rfcore.tests;

public interface RateMeasurable extends ControllableTask {
    public double getThroughput();
}
