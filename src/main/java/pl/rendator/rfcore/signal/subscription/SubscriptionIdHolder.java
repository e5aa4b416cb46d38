/*
 * Fixed subscription id source for SDK levels below 22, exposing LiveData that holds
 * INVALID_SUBSCRIPTION_ID.
 */
package pl.rendator.rfcore.signal.subscription;

import android.telephony.SubscriptionManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import javax.inject.Inject;

public class SubscriptionIdHolder implements SubscriptionIdSource {

  /**
   * Never written after construction, so observers only see the initial invalid id.
   */
  private final MutableLiveData<Integer> subscriptionId = new MutableLiveData<>(SubscriptionManager.INVALID_SUBSCRIPTION_ID);

  @Inject
  SubscriptionIdHolder() {
  }

  @Override
  public LiveData<Integer> getSubscriptionId() {
    return subscriptionId;
  }

}
