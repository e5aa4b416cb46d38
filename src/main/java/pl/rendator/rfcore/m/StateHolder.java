/*
 * Implements Marker and keeps a private flag that starts false and has no accessors.
 */
package pl.rendator.rfcore.m;

public class StateHolder implements Marker {
    public static final String TAG = "b";

    private boolean enabled = false;
}
