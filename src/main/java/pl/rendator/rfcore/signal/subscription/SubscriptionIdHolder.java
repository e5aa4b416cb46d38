package pl.rendator.rfcore.signal.subscription;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import javax.inject.Inject;

/**
 * Fallback source. Nothing here sets a value other than the initial -1.
 */
public class SubscriptionIdHolder implements SubscriptionIdSource {

  private final MutableLiveData<Integer> subscriptionId = new MutableLiveData<>(-1);

  @Inject
  SubscriptionIdHolder() {
  }

  @Override
  public LiveData<Integer> getSubscriptionId() {
    return subscriptionId;
  }

}
