/*
 * Supplies the subscription id on newer platforms by asking SubscriptionManager for the default
 * data subscription first, and otherwise using the inherited lookup. While observed, the inherited
 * 3-second poll and a platform subscriptions-changed listener both call updateSubscriptionId. The
 * LiveData and the change broadcast therefore follow whichever of the two notices a change first.
 */
package pl.rendator.rfcore.signal.subscription;

import android.content.Context;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.storage.MainThreadPoster;

/**
 * Retrieves subscription identifier, preferring the default data subscription id.
 * While observed, it also listens for subscription changes.
 */
@Singleton
public class SubscriptionChangeMonitor extends SubscriptionMonitor {

  public static final String logTag = "f";
  /**
   * Holds the listener most recently created by registerListener; unregisterListener clears it
   * only when removal returns normally.
   */
  private SubscriptionManager.OnSubscriptionsChangedListener listener;

  @Inject
  SubscriptionChangeMonitor(
          Context context,
          LocalBroadcastManager broadcastManager,
          SubscriptionManager subscriptionManager,
          Reflector reflectionHelper,
          MainThreadPoster valueDispatcher,
          @Named("MAIN") Scheduler taskScheduler) {
    super(context, broadcastManager, subscriptionManager, reflectionHelper, valueDispatcher,
        taskScheduler);
  }

  private synchronized void registerListener() {
    try {
      listener = new SubscriptionManager.OnSubscriptionsChangedListener() {
        @Override
        public void onSubscriptionsChanged() {
          // Runs on each platform change callback; updateSubscriptionId skips the write and the
          // broadcast when the id is unchanged.
          updateSubscriptionId();
        }
      };
      subscriptionManager.addOnSubscriptionsChangedListener(listener);
    } catch (Exception e) {
      Logs.debug(logTag, "Error while adding subscriptions changed listener", e);
    }
  }

  private synchronized void unregisterListener() {
    if (listener == null) {
      return;
    }
    try {
      subscriptionManager.removeOnSubscriptionsChangedListener(listener);
      listener = null;
    } catch (Exception e) {
      Logs.debug(logTag, "Error while removing subscriptions changed listener", e);
    }
  }

  @Override
  protected synchronized void onFirstObserved() {
    super.onFirstObserved();
    // Removing any previous listener first keeps a repeated first-observer cycle from leaving two
    // listeners registered at once.
    unregisterListener();
    registerListener();
  }

  @Override
  protected void onLastUnobserved() {
    unregisterListener();
    super.onLastUnobserved();
  }

  @Override
  protected int findSubscriptionId() {
    // This override also runs from the superclass constructor. That works because this path reads
    // only a static platform method and superclass fields that are assigned before that call.
    int defaultDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
    if (defaultDataSubscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
      return defaultDataSubscriptionId;
    }
    return super.findSubscriptionId();
  }

}
