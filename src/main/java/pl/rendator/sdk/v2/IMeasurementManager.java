package pl.rendator.sdk.v2;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.sdk.Measurement;

/**
 * Pair each bindService with an unbindService on the same activity. Results come back as LiveData,
 * so observe them rather than reading a value once.
 */
public interface IMeasurementManager {

    /**
     * Bind the measurement manager to the calling activity.
     */
    void bindService(Activity activity);

    /**
     * Static information of a cell in JSON format. Data is in [JSON Array] format, which represents [each] cell in a [JSON Object]. Clients can observe
     * return's values.
     */
    LiveData<JSONArray> getCells();

    /**
     * Get measurement parameteres.
     *
     * @return measurement's parameters
     */
    LiveData<Measurement> getMeasurement();

    /**
     * Returns the currently registered cell in JSON format. Clients can observe return's values.
     */
    LiveData<JSONObject> getRegisteredCell();

    /**
     * Starts the measurement
     */
    void start();

    /**
     * Stops the measurement
     */
    void stop();

    /**
     * Unbind the measurement manager from the activity.
     */
    void unbindService(Activity activity);
}
