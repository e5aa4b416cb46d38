/*
 * Exposes receive and transmit speeds and a callback for when they change.
 */
package pl.rendator.rfcore.network;

public interface SpeedSampler {
    long getRxSpeed();

    interface Listener {
        void onSpeedUpdate(SpeedSampler speedSampler);
    }

    void setListener(Listener listener);

    long getTxSpeed();
}
