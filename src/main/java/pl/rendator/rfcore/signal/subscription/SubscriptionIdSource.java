package pl.rendator.rfcore.signal.subscription;

import androidx.lifecycle.LiveData;

/**
 * SubscriptionSourceModule picks the implementation by SDK level.
 */
public interface SubscriptionIdSource {

  /**
   * Current subscription identifier, or -1 when none is found.
   */
  LiveData<Integer> getSubscriptionId();

}
