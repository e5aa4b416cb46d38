/*
 * Pairs a power flag and an interactive flag as named RawMeasurement values. of sets both; empty
 * leaves both at the null given at construction. toString joins the two.
 */
package pl.rendator.rfcore.signal;

import pl.rendator.rfcore.signal.metrics.RawMeasurement;

public class PowerInteractiveState {

    public final static String TAG = "aa";

    final private RawMeasurement<Boolean> powerState = new RawMeasurement<>("Power", null);
    final private RawMeasurement<Boolean> interactiveState = new RawMeasurement<>("Interactive", null);

    private PowerInteractiveState() {

    }

    /**
     * The parameters come interactive first, then power, which is the reverse of the field order.
     */
    static public PowerInteractiveState of(boolean interactive, boolean power) {
        PowerInteractiveState result = new PowerInteractiveState();
        result.powerState.setRawValue(power);
        result.interactiveState.setRawValue(interactive);
        return result;
    }

    static public PowerInteractiveState empty() {
        return new PowerInteractiveState();
    }

    public RawMeasurement<Boolean> getPower() {
        return powerState;
    }

    public RawMeasurement<Boolean> getInteractive() {
        return interactiveState;
    }

    @Override
    public String toString() {
        return "" + powerState + interactiveState;
    }
}
