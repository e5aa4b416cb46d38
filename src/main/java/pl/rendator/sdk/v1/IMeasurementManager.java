package pl.rendator.sdk.v1;

import android.app.Activity;

import pl.rendator.sdk.Measurement;

/**
 * Pair each bindService with an unbindService on the same activity; getLastMeasurement reads the
 * latest signal snapshot once.
 */
public interface IMeasurementManager {

    void bindService(Activity act);
    Measurement getLastMeasurement();
    void start();
    void stop();
    void unbindService(Activity act);
}
